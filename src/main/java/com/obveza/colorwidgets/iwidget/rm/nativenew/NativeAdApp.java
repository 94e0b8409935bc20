package com.obveza.colorwidgets.iwidget.rm.nativenew;

import com.google.b.a.c;

/**
 * One candidate ad. weight ("num") sets its share in the weighted draw.
 */
public class NativeAdApp {
    @c(a = "pkg")
    public String packageName;
    @c(a = "title")
    public String title;
    @c(a = "content")
    public String content;
    @c(a = "icon")
    public String iconUrl;
    @c(a = "cover")
    public String coverUrl;
    @c(a = "num")
    public int weight;
}
