/*
 * Gson shape of one icon: its name, an integer size and the paths that make it up.
 */
package com.obveza.colorwidgets.iwidget.icon.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IconSet {
    @SerializedName("name")
    public String name;
    @SerializedName("size")
    public int size;
    @SerializedName("paths")
    public ArrayList<IconPath> paths;
}
