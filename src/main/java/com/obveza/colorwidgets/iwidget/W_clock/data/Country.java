/*
 * A Gson-mapped country record holding a name, its alpha2 and alpha3 codes, and a list of Timezone
 * entries.
 */
package com.obveza.colorwidgets.iwidget.W_clock.data;

import com.google.gson.annotations.SerializedName;

public class Country {
    @SerializedName("name")
    public String name;

    @SerializedName("alpha2")
    public String alpha2Code;

    @SerializedName("alpha3")
    public String alpha3Code;

    @SerializedName("timezones")
    public java.util.ArrayList<Timezone> timezones;
}
