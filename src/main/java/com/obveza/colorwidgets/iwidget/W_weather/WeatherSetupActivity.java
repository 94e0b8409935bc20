/*
 * Sets up a weather widget. It shows a swipeable preview in which each page is one widget size,
 * and lets the user change the city. onCreate builds the preview first, then a WeatherLoader whose
 * callback shows the weather in that preview. Cached weather is shown straight away unless it is
 * missing or stale, in which case the loader refreshes it. Picking a city starts CityActivity with
 * request code 653; the returned JSON is saved and a new fetch starts.
 */
package com.obveza.colorwidgets.iwidget.W_weather;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.SettingActivityNew;
import com.obveza.colorwidgets.iwidget.W_calendar.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.dialog.ProDialog;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.WeatherLoader;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;

import java.lang.reflect.Type;

public class WeatherSetupActivity    extends BaseWidgetActivity {

    private WeatherLoader helper;
    private PreviewAdapter adapter;

    private void showWeatherPreview(WeatherResponse response) {
        adapter.setWeather(this, response);
    }

    private void setupPreview() {
        RecyclerView widgetPreview = findViewById(R.id.rv_preview);
        adapter = new PreviewAdapter();
        widgetPreview.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        widgetPreview.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(widgetPreview);
        // An id of 0 lets the user choose the size by swiping; any other id fixes the preview at
        // the size already in settings.
        if (settings.getIdWidget() == 0) {
            widgetPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        View centerView = snapHelper.findSnapView(layoutManager);
                        if (centerView == null) {
                            return;
                        }
                        // Sizes start at 1 while adapter positions start at 0, so the centred page
                        // at position 0 gives size 1 and position 2 gives size 3.
                        int size = layoutManager.getPosition(centerView) + 1;
                        if (size != settings.getSize()) {
                            settings.setSize(size);
                        }
                    }
                }
            });
        } else {
            // This is the reverse of the mapping above: size 2 scrolls to position 1.
            widgetPreview.scrollToPosition(settings.getSize()-1);
            View touch = findViewById(R.id.v_touch);
            touch.setVisibility(View.VISIBLE);
            // The empty listener makes the now visible overlay clickable, so it takes the taps.
            touch.setOnClickListener(v -> {
            });
        }
        // When background location access is already granted, the location prompt is hidden.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.tv_choose_location).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 653 matches the request code used in onChangeLocation, and a cancelled or empty result
        // is ignored.
        if (resultCode == RESULT_OK && requestCode == 653 && data != null) {
            String cityJsonData = data.getStringExtra("data");
            if (cityJsonData != null && !cityJsonData.isEmpty()) {
                // Parse JSON thành CityInfo
                Type type = new TypeToken<CityInfo>() {}.getType();
                CityInfo selectedCity = new Gson().fromJson(cityJsonData, type);
                if (selectedCity != null) {
                    // Lưu dữ liệu vào AppPrefs
                    AppPrefs.saveCityWeatherJson(this, cityJsonData);
                    // Hiển thị dialog loading và lấy thời tiết
                    helper.getLoadingDialog().showWithMessage(getString(R.string.get_weather));
                    // The raw JSON was saved before this fetch; the result reaches the preview
                    // through the callback given to the loader in onCreate.
                    helper.fetchWeather(selectedCity);
                }
            }
        }
    }

    @Override
    public void onAddWidget(View v) {
        // Nothing is added until weather data has loaded.
        if (helper.getWeather() == null) return;

        // Check premium
        if (AdConfig.isPremium(this) || settings.getSize() == 1) {
            // Size 1 can be added without premium; any larger size needs premium. Otherwise the
            // dialog opens the settings screen with the "data_premium" flag.
            super.onAddWidget(v);
        } else {
            new ProDialog(this, () -> {
                Intent intent = new Intent(this, SettingActivityNew.class);
                intent.putExtra("data_premium", true);
                startActivity(intent);
            }).show();
        }
    }

    public void onChangeLocation(View v) {
        startActivityForResult(new Intent(this, CityActivity.class), 653);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_setup);
        setupPreview();
        // The loader needs the adapter built by setupPreview, because its callback updates that
        // adapter.
        helper = new WeatherLoader(this, this::showWeatherPreview);
        if (helper.getWeather() == null || helper.isWeatherStale()) {
            helper.refresh();
        } else {
            adapter.setWeather(this, helper.getWeather());
        }
    }

}
