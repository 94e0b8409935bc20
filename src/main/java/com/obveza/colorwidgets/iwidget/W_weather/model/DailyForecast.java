/*
 * One entry of the "daily" list, read by Gson from dt, temp, humidity and weather. Its temp is a
 * nested object (DailyTemp), and a missing key leaves 0 or null.
 */
package com.obveza.colorwidgets.iwidget.W_weather.model;

import java.util.ArrayList;

public class DailyForecast {
    private long dt;
    private DailyTemp temp;
    private int humidity;
    private ArrayList<WeatherCondition> weather;

    public long getTime() {
        return dt;
    }

    public DailyTemp getTemp() {
        return temp;
    }

    public int getHumidity() {
        return humidity;
    }

    public ArrayList<WeatherCondition> getWeather() {
        return weather;
    }
}
