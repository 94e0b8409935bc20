package com.obveza.colorwidgets.iwidget.rm.nativenew;

import com.google.b.a.c;

import java.util.ArrayList;

public class NativeAdList {
    @c(a = "gone")
    public ArrayList<String> hiddenPackages;
    @c(a = "apps")
    public ArrayList<NativeAdApp> apps;
}
