/*
 * Widget provider that behaves like BaseProvider; onEnabled sets widgetStyle to 1 after the base
 * call.
 */
package com.obveza.colorwidgets.iwidget.provider;

import android.content.Context;

public class ProviderOne extends BaseProvider {
    @Override 
    public void onEnabled(Context context) {
        super.onEnabled(context);
        widgetStyle = 1;
    }
}
