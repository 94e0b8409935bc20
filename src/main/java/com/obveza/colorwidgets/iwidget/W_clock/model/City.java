/*
 * A city entry that Gson fills from the annotated JSON keys, or that is built through the
 * constructor, whose arguments follow the field order.
 */
package com.obveza.colorwidgets.iwidget.W_clock.model;

import com.google.gson.annotations.SerializedName;

public class City {
    @SerializedName("alpha3")
    public String alpha3Code;
    @SerializedName("nameCountry")
    public String countryName;
    /**
     * The renderer passes name to TimeZone.getTimeZone, so this field is used as a time zone ID.
     */
    @SerializedName("name")
    public String name;
    @SerializedName("offset")
    public String offset;
    @SerializedName("shortname")
    public String shortName;
    public City(String alpha3Code, String countryName, String name, String offset, String shortName) {
        this.alpha3Code = alpha3Code;
        this.countryName = countryName;
        this.name = name;
        this.offset = offset;
        this.shortName = shortName;
    }
}
