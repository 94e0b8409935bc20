/*
 * Gson shape of one path in an icon set, with id, data and opacity all kept as strings.
 */
package com.obveza.colorwidgets.iwidget.icon.model;

import com.google.gson.annotations.SerializedName;

public class IconPath {
    @SerializedName("id")
    public String id;
    @SerializedName("data")
    public String data;
    @SerializedName("opacity")
    public String opacity;
}
