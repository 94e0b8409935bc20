/*
 * Shows a searchable list of time-zone cities and returns the picks to the caller as JSON. The
 * caller's data_pos sets the mode: 0 returns the first tapped city at once, while other modes fill
 * four slots shown in LayoutClock views until Done. The cities are read from a JSON asset on a
 * background thread and passed to the adapter through a Handler. Slot picks and removals both work
 * on the shared selectedClocks array.
 */
package com.obveza.colorwidgets.iwidget.W_clock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.adapter.CityAdapter;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.W_clock.data.Country;
import com.obveza.colorwidgets.iwidget.W_clock.data.Timezone;
import com.obveza.colorwidgets.iwidget.W_clock.renderer.ClockRenderer;
import com.obveza.colorwidgets.iwidget.base.BaseActivity;
import com.obveza.colorwidgets.iwidget.custom.LayoutClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TimeZoneActivity extends BaseActivity {

    private CityAdapter timeZoneAdapter;
    /**
     * Index i shows selectedClocks[i]; this array is created only when the mode is not 0.
     */
    private LayoutClock[] clockViews;
    private EditText searchEdit;
    private View clearButton;
    private ArrayList<City> timeZones;
    /**
     * Four slots in every mode; a null entry marks a free slot.
     */
    private City[] selectedClocks;
    private int mode;

    /**
     * Matches the tapped view by identity, so only its slot is freed. The next addClock refills
     * the lowest free slot.
     */
    private void removeClock(View v) {
        for (int i = 0; i < clockViews.length; i++) {
            if (v == clockViews[i]) {
                selectedClocks[i] = null;
            }
        }
    }

    private void addClock(City city) {
        if (mode == 0) {
            Intent intent = new Intent();
            intent.putExtra("result_one", new Gson().toJson(city));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Fills the first free slot. With [A, null, C, null] the city lands at index 1, and
            // when all four are full the tap is ignored.
            for (int i = 0; i < selectedClocks.length; i++) {
                if (selectedClocks[i] == null) {
                    selectedClocks[i] = city;
                    clockViews[i].setBitmap(ClockRenderer.renderClock(this, true, city.alpha3Code, city.name));
                    break;
                }
            }
        }
    }

    private void loadTimeZones() {
        // Allocated before the list can be tapped, so addClock and onDoneClick never see a null
        // array.
        selectedClocks = new City[4];
        timeZones = new ArrayList<>();
        // Created on the calling (main) thread, so the callback hands the list to the adapter on
        // the UI thread after the loader ends.
        final Handler handler = new Handler(message -> {
            timeZoneAdapter.addCities(timeZones);
            return true;
        });

        new Thread(() -> {
            String data = "";
            try {
                InputStream is = getAssets().open("country.json");
                int size = is.available();
                byte[] buffer = new byte[size];

                is.read(buffer);
                is.close();
                data = new String(buffer);
            } catch (IOException ex) {
            }

            if (!data.isEmpty()) {
                ArrayList<Country> countries =
                        new Gson().fromJson(data, new CountryListType(this).getType());

                if (countries != null && countries.size() > 0) {
                    for (Country country : countries) {
                        // Each time zone of a country becomes its own City, so a country with
                        // three zones gives three rows.
                        for (Timezone timezone : country.timezones) {
                            timeZones.add(new City(country.alpha3Code, country.name,
                                    timezone.name, timezone.offset, timezone.shortName));
                        }
                    }
                }
            }
            // Sent even when reading or parsing yields nothing; the adapter then gets an empty
            // list.
            handler.sendEmptyMessage(1);
        }).start();
    }

    private void initViews() {
        clearButton = findViewById(R.id.im_del);
        clearButton.setOnClickListener(v -> searchEdit.setText(""));
        // Only multi-city modes show the four slot views, and slot i is wired to cl_(i+1).
        if (mode != 0) {
            TextView done = findViewById(R.id.tv_cancel);
            done.setText(R.string.done);
            clockViews = new LayoutClock[4];
            int[] ids = new int[]{R.id.cl_1, R.id.cl_2, R.id.cl_3, R.id.cl_4};
            for (int i = 0; i < clockViews.length; i++) {
                clockViews[i] = findViewById(ids[i]);
                clockViews[i].setRemoveListener(this::removeClock);
            }
        } else {
            findViewById(R.id.ll_bot).setVisibility(View.GONE);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_timezone);
        timeZoneAdapter = new CityAdapter(this::addClock);
        recyclerView.setAdapter(timeZoneAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        searchEdit = findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased before filtering, so matching relies on the adapter
                // comparing lowercased text.
                timeZoneAdapter.filter(s.toString().toLowerCase());
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone);
        // Must be read before initViews, which branches on the mode.
        mode = getIntent().getIntExtra("data_pos", 0);

        initViews();
        // Runs after initViews because the loader's callback uses timeZoneAdapter.
        loadTimeZones();
    }

    public void onDoneClick(View view) {
        if (mode == 0) {
            setResult(RESULT_CANCELED);
        } else if (mode != 10) {
            boolean hasEmpty = false;
            for (City c : selectedClocks) {
                if (c == null) {
                    hasEmpty = true;
                    break;
                }
            }

            if (hasEmpty) {
                Toast.makeText(this, getString(R.string.four_city), Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent intent = new Intent();
                intent.putExtra("result_mul", new Gson().toJson(selectedClocks));
                setResult(RESULT_OK, intent);
            }
        } else {
            ArrayList<City> cities = new ArrayList<>();
            for (City c : selectedClocks) {
                if (c != null) {
                    cities.add(c);
                }
            }
            if (cities.size() == 0) {
                Toast.makeText(this, getString(R.string.one_city), Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent intent = new Intent();
                // Only non-null picks are sent, in slot order; the caller parses this list as an
                // array.
                intent.putExtra("result_mul", new Gson().toJson(cities));
                setResult(RESULT_OK, intent);
            }
        }
        // Reached only after a result is set. Each failed check above returns first, which keeps
        // the screen open.
        finish();
    }
}
