/*
 * Listener with a start notice and a result delivered as a string array.
 */
package com.obveza.colorwidgets.iwidget.location;

public interface WeatherCallback {
   void onStart();

   void onResult(String[] value);
}
