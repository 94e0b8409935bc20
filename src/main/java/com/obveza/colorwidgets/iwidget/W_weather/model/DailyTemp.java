/*
 * The min and max of a daily temp object; an absent key reads as 0.
 */
package com.obveza.colorwidgets.iwidget.W_weather.model;

public class DailyTemp {
    private float min;
    private float max;

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
