/*
 * Callback carrying a single refresh notification with no arguments.
 */
package com.obveza.colorwidgets.iwidget.location;

public interface WeatherRefreshListener {
    void onRefresh();
}
