/*
 * Gson-mapped country filter that decides whether a country may be served, with defaultAllowed as
 * the fallback.
 */
package com.obveza.colorwidgets.iwidget.rm.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilterConfig {
    @SerializedName("g")
    public ArrayList<String> allowList;
    @SerializedName("i")
    public ArrayList<String> denyList;
    @SerializedName("adm")
    public boolean defaultAllowed;

    public boolean isAllowed(String country) {
        if (country == null)
            return defaultAllowed;
        // The allow list is checked first, so a country in both lists is allowed. For example,
        // allow ["US"] and deny ["US"] give true for "US".
        if (allowList!=null && allowList.size() > 0) {
            for (String c: allowList) {
                if (c != null && c.equals(country))
                    return true;
            }
        }
        if (denyList!=null && denyList.size() > 0) {
            for (String c: denyList) {
                if (c != null && c.equals(country))
                    return false;
            }
        }
        // Also reached when neither list matches.
        return defaultAllowed;
    }
}
