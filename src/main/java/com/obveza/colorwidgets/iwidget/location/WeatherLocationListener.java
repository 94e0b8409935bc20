/*
 * Handles the two answers of the location prompt for a WeatherLoader; both answers end the
 * loader's activity.
 */
package com.obveza.colorwidgets.iwidget.location;

import android.content.Intent;
import android.provider.Settings;

import com.obveza.colorwidgets.iwidget.dialog.LocationDialog;

class WeatherLocationListener implements LocationDialog.LocationListener {
    
    final WeatherLoader loader;
    
    WeatherLocationListener(WeatherLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public void onCancel() {
        loader.activity.finish();
    }
    
    @Override
    public void onEnable() {
        // Opens the system location settings, then finishes the activity that opened them.
        loader.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        loader.activity.finish();
    }
}
