/*
 * Settings screen for the color clock. On top of BaseSettingActivity's tabs it adds a style tab
 * backed by ColorStyleAdapter, plus background and text color handling. Picking a style calls
 * applyStyle. Style 7 needs fresh weather data, so while WeatherLoader reports it stale the choice
 * is deferred: location permissions are requested, the loader refreshes, and onWeatherLoaded
 * applies style 7 again once weather exists. Every accepted change writes to the shared settings
 * and calls updatePreview.
 */
package com.obveza.colorwidgets.iwidget.W_color_clock;

import android.Manifest;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_color_clock.adapter.ColorStyleAdapter;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;
import com.obveza.colorwidgets.iwidget.location.WeatherLoader;
import com.obveza.colorwidgets.iwidget.model.ItemStyle;

import java.util.List;

public class SettingColorClockActivity extends BaseSettingActivity {

    /**
     * Created in onCreate with onWeatherLoaded as its callback. applyStyle checks its staleness,
     * and the permission listener asks it to refresh.
     */
    private WeatherLoader weatherLoader;

    private ColorStyleAdapter styleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab titles are string resource ids, and selectTab and onColorPicked compare currentTab
        // against these same ids.
        int[] tabs = {R.string.bg_color, R.string.setting_style_option, R.string.font, R.string.font_2, R.string.tv_color};
        setupTabs(tabs);
        weatherLoader = new WeatherLoader(this, this::onWeatherLoaded);
    }

    /**
     * The callback's argument is ignored, and the loader's own stored weather decides instead.
     * applyStyle(7) then runs its staleness check again.
     */
    private void onWeatherLoaded(WeatherResponse weather) {
        if (weatherLoader.getWeather() != null) {
            applyStyle(7);
        }
    }

    @Override
    public void onColorPicked(int pos, ItemStyle itemStyle) {
        if (itemStyle != null) {
            // On the text color tab, only the start color of the picked item is used.
            if (currentTab == R.string.tv_color) {
                settings.setColorText(itemStyle.getColorDefault().colorStart);
                updatePreview();
            } else {
                // Any other tab sets the background. A non-empty image wins; otherwise the image
                // is cleared to null so the three gradient colors apply.
                if (itemStyle.getImage() != null && !itemStyle.getImage().isEmpty()) {
                    settings.setBgImage(itemStyle.getImage());
                } else {
                    settings.setBgImage(null);
                    settings.setColorBgTop(itemStyle.getColorDefault().colorStart);
                    settings.setColorBgCenter(itemStyle.getColorDefault().colorCenter);
                    settings.setColorBgBottom(itemStyle.getColorDefault().colorEnd);
                }
                updatePreview();
            }
        } else super.onColorPicked(pos, null);
    }

    /**
     * Applies the chosen clock style; style 7 with stale weather first asks for location and
     * refreshes, and onWeatherLoaded applies it later.
     */
    private void applyStyle(int style) {
        // style 7 needs location data before it can be applied
        if (style == 7 && weatherLoader.isWeatherStale()) {
            // Returning here leaves the clock style unchanged until the refresh ends in
            // onWeatherLoaded.
            requestLocationAndRefresh();
            return;
        }
        settings.setClockStyle(style);
        updatePreview();
    }


    private void requestLocationAndRefresh() {
        // Both fine and coarse location must be granted before the refresh. Any denial only shows
        // a toast, and style 7 stays unapplied.
        Dexter.withContext(this.getApplicationContext())
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            weatherLoader.refresh();
                        } else {
                            Toast.makeText(SettingColorClockActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    public void selectTab(int title) {
        super.selectTab(title);
        if (title == R.string.setting_style_option) {
            // The style adapter is created once and reused. It and its layout manager are swapped
            // in only when another tab's adapter is attached.
            if (recyclerView.getAdapter() != styleAdapter) {
                if (styleAdapter == null)
                    styleAdapter = new ColorStyleAdapter(settings, this::applyStyle);
                recyclerView.setAdapter(styleAdapter);
                // Two columns are used for size 2 and three otherwise, matching the item heights
                // ColorStyleAdapter computes from the same size.
                if (settings.getSize() == 2)
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
                else
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
            }
        }
    }
}
