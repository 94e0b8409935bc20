package com.obveza.colorwidgets.iwidget.W_weather.data;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.WeatherUrls;

/**
 * Downloads the weather of a city off the main thread and stores it. The handler, if any, gets
 * what 1 with the WeatherResponse in obj, or what 2 when the download or its body fails.
 */
public class WeatherFetcher {

    public static void fetchWeather(Context context, CityInfo city, Handler handler) {
        // Nothing ties this thread to a screen's lifecycle. Handler messages arrive on the
        // handler's looper, not on this thread.
        new Thread(() -> {
            WeatherResponse response = null;
            try {
                // city must not be null. lat and lon go into the URL as the stored text.
                String body = WeatherImages.downloadText(WeatherUrls.buildOneCallUrl(city.lat, city.lon, WeatherUrls.getApiKey()));
                response = new Gson().fromJson(body, WeatherResponse.class);
            } catch (RuntimeException ignored) {
            }
            // An empty body (any download failure) parses to null; a body without "current" is
            // no weather either.
            if (response == null || response.getCurrent() == null) {
                if (handler != null) {
                    // what 2 carries no object, so a receiver learns only that there is no new
                    // weather.
                    handler.sendEmptyMessage(2);
                }
                return;
            }
            // The response is saved before the handler is told, so a receiver of what 1 can also
            // read it from AppPrefs.
            AppPrefs.saveWeatherData(context, response);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, response));
            }
        }).start();
    }
}
