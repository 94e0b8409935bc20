/*
 * Static helpers used by the ad code: a blocking text download that yields "" on any failure, an
 * age check against a millisecond timestamp, an installed-package check, and a launcher for a
 * store page. Each method stands alone; they share no state and need no call order.
 */
package com.obveza.colorwidgets.iwidget.rm.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

public class AppUtils {
    /**
     * Any failure is swallowed, so an error, a read cut off partway and an empty body all return
     * "". Line breaks are dropped because lines are joined without separators.
     */
    public static String fetchText(String url) {
        StringBuilder text = new StringBuilder();
        try {
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(url).openStream()))) {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    text.append(line);
                }
            }
        } catch (Exception e) {
            text.setLength(0);
        }
        return text.length() > 0 ? text.toString() : "";
    }

    public static boolean isWithinHours(long timestamp, int hours) {
        long now = new Date().getTime();
        long delta = now - timestamp;
        // The cast to long comes before the multiplication, so the product cannot overflow int;
        // for 600 hours, 2,160,000,000 ms would not fit in an int. A timestamp in the future gives
        // a negative delta and so returns true.
        return delta < (long)hours * 3600 * 1000;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name is reported as not installed without asking PackageManager.
        if (packageName == null || packageName.isEmpty())
            return false;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only "not installed" signal used here.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void openMarket(Context context, String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a View's or a Service's
        // context rather than an Activity. If no app handles market: links, the exception is only
        // printed and nothing opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }
}
