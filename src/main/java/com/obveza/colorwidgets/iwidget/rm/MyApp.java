/*
 * Application subclass built on MultiDexApplication; onCreate adds nothing beyond the superclass.
 */
package com.obveza.colorwidgets.iwidget.rm;

import androidx.multidex.MultiDexApplication;

public class MyApp extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
    }


}
