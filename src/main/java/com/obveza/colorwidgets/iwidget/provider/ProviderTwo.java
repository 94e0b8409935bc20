/*
 * Widget provider that behaves like BaseProvider; onEnabled sets widgetStyle to 2 after the base
 * call.
 */
package com.obveza.colorwidgets.iwidget.provider;

import android.content.Context;

public class ProviderTwo extends BaseProvider {
    @Override 
    public void onEnabled(Context context) {
        super.onEnabled(context);
        widgetStyle = 2;
    }
}
