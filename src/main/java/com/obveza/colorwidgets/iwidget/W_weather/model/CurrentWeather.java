/*
 * Holds the "current" block, filled by Gson from the keys dt, sunrise, sunset, temp and weather.
 * The getters rename dt and temp. A key missing from the JSON leaves its field at 0 or null.
 */
package com.obveza.colorwidgets.iwidget.W_weather.model;

import java.util.ArrayList;

/**
 * The "current" block; times are in epoch seconds.
 */
public class CurrentWeather {
    private long dt;
    private long sunrise;
    private long sunset;
    private float temp;
    private ArrayList<WeatherCondition> weather;

    public long getTimestamp() {
        return dt;
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public float getCurrentTemp() {
        return temp;
    }

    /**
     * Null when the block has no "weather" array, so check it before indexing.
     */
    public ArrayList<WeatherCondition> getConditions() {
        return weather;
    }
}
