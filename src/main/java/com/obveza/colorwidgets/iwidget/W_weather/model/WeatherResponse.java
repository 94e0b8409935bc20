package com.obveza.colorwidgets.iwidget.W_weather.model;

import java.util.ArrayList;

/**
 * The OpenWeatherMap One Call 2.5 answer, as Gson reads it and AppPrefs stores it.
 */
public class WeatherResponse {
    private String timezone;
    private CurrentWeather current;
    /**
     * hourly and daily are null when their keys are absent. WeatherFetcher rejects only a missing
     * current, so readers must check these.
     */
    private ArrayList<HourlyWeather> hourly;
    private ArrayList<DailyForecast> daily;

    public String getTimezone() {
        return timezone;
    }

    public CurrentWeather getCurrent() {
        return current;
    }

    public ArrayList<HourlyWeather> getHourly() {
        return hourly;
    }

    public ArrayList<DailyForecast> getDaily() {
        return daily;
    }
}
