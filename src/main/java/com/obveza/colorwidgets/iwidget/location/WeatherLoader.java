/*
 * Obtains weather for the widgets and reads the cached weather when constructed. refresh either
 * asks for the device location or, when location is off, shows a prompt whose buttons close the
 * activity. A found location becomes a city, is saved, and is passed to fetchWeather, whose
 * handler stores the result, notifies the listener and redraws the widgets that show weather. One
 * loading dialog is shared by the location and fetch steps, and each outcome closes it.
 */
package com.obveza.colorwidgets.iwidget.location;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Handler;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.W_weather.data.WeatherFetcher;
import com.obveza.colorwidgets.iwidget.dialog.LoadingDialog;
import com.obveza.colorwidgets.iwidget.dialog.LocationDialog;
import com.obveza.colorwidgets.iwidget.dialog.UpdateDialog;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.provider.BaseProvider;

import java.util.ArrayList;

public class WeatherLoader {
    
    public interface WeatherListener {
        void onWeather(WeatherResponse weather);
    }
    
    final Activity activity;
    private final WeatherListener listener;
    private WeatherResponse weather;
    /**
     * Created lazily by requestLocation or getLoadingDialog and reused after that; the handlers
     * check it for null before closing it.
     */
    private LoadingDialog loadingDialog;
    
    public WeatherLoader(Activity activity, WeatherListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Cached weather lets getWeather and isWeatherStale answer before any fetch has run.
        this.weather = AppPrefs.loadWeatherData(activity);
    }
    
    private void requestLocation() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showWithMessage(activity.getString(R.string.fetching_location));
        WidgetUtils.requestLocation(activity, new WeatherCallback() {
            @Override
            public void onResult(String[] location) {
                if (location != null) {
                    String cityName = WidgetUtils.getCityName(activity, location[0], location[1]);
                    CityInfo cityInfo = new CityInfo(cityName, "", location[1], location[0]);
                    AppPrefs.saveCityWeather(activity, cityInfo);
                    fetchWeather(cityInfo);
                } else if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }
            
            @Override
            public void onStart() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                showLocationPrompt();
            }
        });
    }
    
    private void showWeatherError() {
        // new Handler() uses the calling thread's looper, and the dialog appears 200 ms later;
        // showLocationPrompt delays its dialog the same way.
        new Handler().postDelayed(() -> new UpdateDialog(activity, R.string.error_weather).show(), 200);
    }
    
    private void showLocationPrompt() {
        new Handler().postDelayed(() -> new LocationDialog(activity, new WeatherLocationListener(this)).show(), 200);
    }
    
    public void refresh() {
        if (WidgetUtils.isLocationEnabled(activity)) {
            requestLocation();
        } else {
            showLocationPrompt();
        }
    }
    
    public void fetchWeather(CityInfo cityInfo) {
        // Message codes: 1 carries a WeatherResponse in obj, and 2 means failure and shows an
        // error dialog; any other code only closes the loading dialog.
        WeatherFetcher.fetchWeather(activity, cityInfo, new Handler(msg -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if (msg.what == 1) {
                weather = (WeatherResponse) msg.obj;
                listener.onWeather(weather);
                ArrayList<WidgetConfig> widgetList = AppPrefs.loadWidgets(activity);
                // redraw the widgets that show weather data
                for (WidgetConfig widgetInfo : widgetList) {
                    // Type 8 widgets, and type 9 widgets whose clock style is 7, are redrawn; each
                    // redraw renders on its own background thread inside updateWidgetBitmap.
                    if (widgetInfo.getType() == 8 || (widgetInfo.getType() == 9 && widgetInfo.getClockStyle() == 7)) {
                        BaseProvider.updateWidgetBitmap(activity, AppWidgetManager.getInstance(activity), widgetInfo);
                    }
                }
            } else if (msg.what == 2) {
                showWeatherError();
            }
            // Returning true marks the message as handled.
            return true;
        }));
    }
    
    public WeatherResponse getWeather() {
        return weather;
    }
    
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        return loadingDialog;
    }
    
    /**
     * For example, with the clock at 10,000,000 ms and a timestamp of 2,800 s, the age is
     * 10,000,000 - 2,800,000 = 7,200,000 ms, which equals the limit and so counts as stale.
     */
    public boolean isWeatherStale() {
        // stale when missing or older than two hours (timestamp is in seconds)
        return weather == null || weather.getCurrent() == null ||
               (System.currentTimeMillis() - weather.getCurrent().getTimestamp() * 1000L) >= 2 * 60 * 60 * 1000;
    }
}
