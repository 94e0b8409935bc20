/*
 * Lets the user pick a city from a bundled list and returns the choice to the calling activity.
 * onCreate creates the empty cities list and the adapter before loadCities runs, because the
 * background load fills that list and the Handler callback then hands it to the adapter. The
 * search box filters the adapter as the user types. Tapping a city serializes it to JSON in the
 * "data" extra, sets RESULT_OK and finishes.
 */
package com.obveza.colorwidgets.iwidget.W_weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_weather.adapter.CityAdapter;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.dialog.LoadingDialog;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CityActivity extends AppCompatActivity implements CityAdapter.OnCityClickListener {

    private LoadingDialog progressDialog;
    private ArrayList<CityInfo> cities;

    private CityAdapter adapter;
    private View clearButton;
    private EditText searchEdit;

    /**
     * Shows a loading dialog, then parses the asset on a worker thread. The Handler is created
     * here on the UI thread, so its callback closes the dialog and fills the adapter there once
     * the worker posts its message.
     */
    private void loadCities() {
        progressDialog = new LoadingDialog(this);
        progressDialog.show();

        // Tạo Handler để xử lý message
        Handler handler = new Handler(msg -> {
            // Checking isShowing first skips the cancel if the dialog is already gone.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            adapter.addCities(cities);
            return true;
        });

        // The worker always sends the message, even when the file is empty or parses to null, so
        // the dialog is closed in every case and the adapter then gets an empty list.
        new Thread(() -> {
            String data = WidgetUtils.readAssetText(CityActivity.this, "city.json");
            // An empty asset string skips Gson and leaves cities empty.
            if (!data.isEmpty()) {
                Type type = new TypeToken<ArrayList<CityInfo>>() {}.getType();
                ArrayList<CityInfo> parsed = new Gson().fromJson(data, type);
                if (parsed != null) {
                    cities.addAll(parsed);
                }
            }
            // Gửi message khi hoàn thành
            handler.sendEmptyMessage(1);
        }).start();
    }

    private void initViews() {
        clearButton = findViewById(R.id.im_del);
        // searchEdit is assigned a few lines below; that is fine because the lambda only reads it
        // when the button is clicked.
        clearButton.setOnClickListener(view -> searchEdit.setText(""));

        searchEdit = findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lower-cased before it reaches the adapter, and the clear button is
                // shown only while the box holds text.
                adapter.filter(s.toString().toLowerCase());
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        RecyclerView cityList = findViewById(R.id.rv_timezone);
        adapter = new CityAdapter(this);
        cityList.setAdapter(adapter);
        cityList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onCitySelected(CityInfo city) {
        String json = new Gson().toJson(city);

        // Trả kết quả về activity trước
        Intent intent = new Intent();
        intent.putExtra("data", json);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onCancel(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        // This list must exist before loadCities starts, because the worker thread adds to it.
        cities = new ArrayList<>();

        initViews();
        loadCities();
    }
}
