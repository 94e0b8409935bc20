package com.obveza.colorwidgets.iwidget.location;

/**
 * Builds the OpenWeatherMap One Call 2.5 endpoint URL for the given
 * coordinates and API key.
 */
public class WeatherUrls {

    /**
     * The server address: the system property "weather.url" (e.g. http://127.0.0.1:8099 for the
     * stand-in server of stubs/), else OpenWeatherMap's own.
     */
    public static String getServerUrl() {
        return System.getProperty("weather.url", "https://api.openweathermap.org");
    }

    /**
     * The API key: the system property "weather.key"; none is shipped.
     */
    public static String getApiKey() {
        return System.getProperty("weather.key", "");
    }

    /**
     * Values are joined in as they are, with no URL encoding; units=metric and minutely data is
     * excluded.
     */
    public static String buildOneCallUrl(String lat, String lon, String apiKey) {
        return getServerUrl() + "/data/2.5/onecall"
                + "?lat=" + lat + "&lon=" + lon
                + "&exclude=minutely&units=metric"
                + "&appid=" + apiKey;
    }
}
