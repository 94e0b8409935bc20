package com.obveza.colorwidgets.iwidget.location;

/**
 * Builds the OpenWeatherMap One Call 2.5 endpoint URL for the given
 * coordinates and API key.
 */
public class WeatherUrls {

    /**
     * Values are joined in as they are, with no URL encoding; units=metric and minutely data is
     * excluded.
     */
    public static String buildOneCallUrl(String lat, String lon, String apiKey) {
        return "https://api.openweathermap.org/data/2.5/onecall"
                + "?lat=" + lat + "&lon=" + lon
                + "&exclude=minutely&units=metric"
                + "&appid=" + apiKey;
    }
}
