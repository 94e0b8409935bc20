/*
 * Gson-mapped entry for one promoted app; weight is its relative share in ViewNative's weighted
 * random pick.
 */
package com.obveza.colorwidgets.iwidget.rm.nativenew;

import com.google.gson.annotations.SerializedName;

public class NativeAdApp {
    @SerializedName("pkg")
    public String packageName;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("icon")
    public String iconUrl;
    @SerializedName("cover")
    public String coverUrl;
    @SerializedName("num")
    public int weight;
}
