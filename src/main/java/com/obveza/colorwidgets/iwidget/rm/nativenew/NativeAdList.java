/*
 * Gson-mapped native ad feed: the candidate apps plus packages on which the ad view hides itself.
 */
package com.obveza.colorwidgets.iwidget.rm.nativenew;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NativeAdList {
    @SerializedName("gone")
    public ArrayList<String> hiddenPackages;
    @SerializedName("apps")
    public ArrayList<NativeAdApp> apps;
}
