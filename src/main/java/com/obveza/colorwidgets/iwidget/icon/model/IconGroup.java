/*
 * Gson shape of one top-level icon.json entry: a named group of icon sets.
 */
package com.obveza.colorwidgets.iwidget.icon.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IconGroup {
    @SerializedName("name")
    public String name;
    @SerializedName("icons")
    public ArrayList<IconSet> icons;
}
