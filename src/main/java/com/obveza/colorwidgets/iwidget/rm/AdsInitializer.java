/*
 * Construction starts the Google Mobile Ads and ironSource SDKs with the given Activity, reading
 * the ironSource key from a string resource. The remote settings download then runs off the
 * calling thread, so the constructor returns before AdConfig.loadConfig has applied anything.
 */
package com.obveza.colorwidgets.iwidget.rm;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.rm.common.AppUtils;

public class AdsInitializer {

    public AdsInitializer(Activity activity) {
        MobileAds.initialize(activity);
        IronSource.init(activity, activity.getString(R.string.ads_irc));
        // Fetch the remote ads settings in the background and apply them.
        new Thread(() -> AdConfig.loadConfig(activity,
                AppUtils.fetchText("https://config.example/ads_settings.txt"))).start();
    }
}
