/*
 * Opens the shared main screen with a WidgetConfig built from 2, which is set before the parent
 * onCreate runs.
 */
package com.obveza.colorwidgets.iwidget.configure;

import android.os.Bundle;

import com.obveza.colorwidgets.iwidget.MainActivity;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class Configure2Activity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        widgetConfig = new WidgetConfig(2);
        super.onCreate(savedInstanceState);
    }
}
