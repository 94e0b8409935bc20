package com.obveza.colorwidgets.iwidget.rm.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.rm.nativenew.NativeAdList;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The ad and purchase state. The purchase flag is written only by BillingManager; premium,
 * ads-removed and ads-enabled all follow from it. The remote ads settings are one JSON object
 * holding FilterConfig's keys (which network to load first, by country) and NativeAdList's keys
 * (the house ads ViewNative shows).
 */
public class AdConfig {
    private static final String KEY_PURCHASED = "purchased";
    private static final String KEY_SETTINGS = "ads_settings";
    private static final String KEY_CLICKED = "clicked_packages";
    private static final String KEY_SPLASH_SHOWN = "splash_shown";

    private static SharedPreferences getPrefs(Context context) {
        // All keys live in the "ads_config" file. Renaming it would lose a stored purchase.
        return context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
    }

    public static boolean isPurchased(Context context) {
        return getPrefs(context).getBoolean(KEY_PURCHASED, false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        getPrefs(context).edit().putBoolean(KEY_PURCHASED, purchased).apply();
    }

    public static boolean isPremium(Context context) {
        return isPurchased(context);
    }

    public static boolean isAdsRemoved(Context context) {
        return isPurchased(context);
    }

    public static boolean isAdsEnabled(Context context) {
        return !isPurchased(context);
    }

    public static boolean isSplashAdEnabled(Context context) {
        return isAdsEnabled(context);
    }

    public static void markSplashShown(Context context) {
        // Stores the time in epoch milliseconds of the latest splash.
        getPrefs(context).edit().putLong(KEY_SPLASH_SHOWN, System.currentTimeMillis()).apply();
    }

    /**
     * AdMob is tried first unless the stored filter says otherwise for the device's country.
     */
    public static boolean shouldUseAdmob(Context context) {
        FilterConfig filter = readSettings(context, FilterConfig.class);
        // No settings, or unreadable ones, mean AdMob. getCountry() is "" for a locale without a
        // region, and that is passed on as is.
        return filter == null || filter.isAllowed(Locale.getDefault().getCountry());
    }

    /**
     * Clicking an ad earns nothing in this app.
     */
    public static void grantReward(Activity activity) {
    }

    public static void handleReward(Activity activity) {
    }

    /**
     * Keeps the fetched settings text when it is a JSON object; an empty or broken answer keeps
     * the settings stored before.
     */
    public static void loadConfig(Activity activity, String text) {
        try {
            // A bare string or number parses but is not an object, so it is not kept. Null text
            // parses to null and is dropped the same way.
            if (new Gson().fromJson(text, JsonElement.class) instanceof JsonObject) {
                getPrefs(activity).edit().putString(KEY_SETTINGS, text).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null when no settings are stored, so there is nothing to show.
     */
    public static NativeAdList getNativeAdList(Context context) {
        return readSettings(context, NativeAdList.class);
    }

    public static ArrayList<String> getExcludedPackages(Context context) {
        ArrayList<String> list = null;
        try {
            // getString gives null when nothing is stored. Gson reads that as null, so an empty
            // list is returned.
            list = new Gson().fromJson(getPrefs(context).getString(KEY_CLICKED, null),
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
        } catch (Exception ignored) {
        }
        return list != null ? list : new ArrayList<>();
    }

    public static void saveClickedPackage(Context context, String packageName) {
        ArrayList<String> list = getExcludedPackages(context);
        // Null and repeated names are dropped, so each package is stored once, in the order of
        // first click.
        if (packageName == null || list.contains(packageName)) return;
        list.add(packageName);
        getPrefs(context).edit().putString(KEY_CLICKED, new Gson().toJson(list)).apply();
    }

    private static <T> T readSettings(Context context, Class<T> type) {
        try {
            // FilterConfig and NativeAdList are read from the same text. Each takes only its own
            // keys, because Gson ignores the rest.
            return new Gson().fromJson(getPrefs(context).getString(KEY_SETTINGS, null), type);
        } catch (Exception e) {
            return null;
        }
    }
}
