package com.obveza.colorwidgets.iwidget.W_weather.model;

/**
 * One entry of a "weather" array: the condition id (e.g. 500 rain), its icon code (e.g. "10n")
 * and its description.
 */
public class WeatherCondition {
    /**
     * Gson fills these by field name, so renaming a field silently leaves it at its default.
     */
    private int id;
    private String icon;
    private String description;

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
