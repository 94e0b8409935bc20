/*
 * A Gson-mapped time zone entry with a name, a short name and an offset, all kept as strings.
 */
package com.obveza.colorwidgets.iwidget.W_clock.data;

import com.google.gson.annotations.SerializedName;

public class Timezone {
    @SerializedName("name")
    public String name;

    @SerializedName("shortname")
    public String shortName;

    @SerializedName("offset")
    public String offset;
}
