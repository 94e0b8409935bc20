/*
 * Gson type token that gives the ArrayList of Country type used to parse the country asset.
 */
package com.obveza.colorwidgets.iwidget.W_clock;

import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.W_clock.data.Country;

import java.util.ArrayList;

class CountryListType extends TypeToken<ArrayList<Country>> {
    final TimeZoneActivity owner;

    CountryListType(TimeZoneActivity activity) {
        owner = activity;
    }
}
