/*
 * One entry of the "hourly" list, read by Gson from dt, temp and weather. Unlike a daily entry,
 * its temp is a single number.
 */
package com.obveza.colorwidgets.iwidget.W_weather.model;

import java.util.ArrayList;

public class HourlyWeather {
    private long dt;
    private float temp;
    private ArrayList<WeatherCondition> weather;

    public long getTime() {
        return dt;
    }

    public float getTemp() {
        return temp;
    }

    public ArrayList<WeatherCondition> getWeather() {
        return weather;
    }
}
