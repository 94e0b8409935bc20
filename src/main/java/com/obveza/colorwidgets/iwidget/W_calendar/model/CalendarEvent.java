/*
 * Holds one calendar event for JSON mapping with Gson, with each field bound to an explicit key.
 * Code builds instances through the constructor, and the class offers getters but no setters.
 */
package com.obveza.colorwidgets.iwidget.W_calendar.model;

import com.google.gson.annotations.SerializedName;

public class CalendarEvent {

    @SerializedName("title")
    private String title;

    /**
     * This key is capitalized, unlike the others, and Gson matches keys case-sensitively, so JSON
     * must use "Description" exactly for this field to be filled.
     */
    @SerializedName("Description")
    private String description;

    @SerializedName("startDate")
    private long startDate;

    @SerializedName("endDate")
    private long endDate;

    @SerializedName("allDay")
    private int allDay;

    @SerializedName("color")
    private int color;


    public CalendarEvent(String title, String description, long startDate, long endDate, int allDay, int color) {
        this.title = title;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.allDay = allDay;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getAllDay() {
        return allDay;
    }

    public int getColor() {
        return color;
    }
}
