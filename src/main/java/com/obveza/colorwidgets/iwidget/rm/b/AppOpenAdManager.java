/*
 * Loads and shows one app-open ad through a lazily created singleton. It tries either the Google
 * Mobile Ads app-open unit or an ironSource interstitial first, as AdConfig.shouldUseAdmob
 * decides, and falls back once to the other network when that load fails. Callbacks from both
 * networks post numbered messages to one Handler, which turns them into load results for the
 * AdCallback stored by requestAd and display events for the EventCallback stored by showAd.
 * ironSource keeps one interstitial listener, so this class and InterstitialAdManager take it over
 * from each other before loading or showing.
 */
package com.obveza.colorwidgets.iwidget.rm.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.rm.callback.AdCallback;
import com.obveza.colorwidgets.iwidget.rm.callback.EventCallback;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.rm.common.AppUtils;

import java.util.Date;

public class AppOpenAdManager {

    private static AppOpenAdManager instance;
    private AppOpenAd appOpenAd;

    private AdCallback adCallback;
    private EventCallback showCallback;
    /**
     * Package-private so InterstitialAdManager can clear it when it takes the ironSource listener.
     * It is true from the start of a load until notifyResult.
     */
    boolean loading = false;
    /**
     * Epoch milliseconds of the last load success from either network, passed to
     * AppUtils.isWithinHours with 4 in isAdAvailable.
     */
    private long lastLoadTime = 0;

    /**
     * Set only when ironSource is tried first, giving its load-failure callback a context for the
     * Google Mobile Ads fallback; notifyResult clears it.
     */
    private Context fallbackContext;
    /**
     * Records which network requestAd tried first. Each failure callback falls back only when its
     * own network was first, so a request makes at most two attempts before reporting failure.
     */
    private boolean useAdmob;
    /**
     * The Handler field is built with the instance, so messages run on the looper of the thread
     * making this first call, and that thread must have a Looper.
     */
    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    /**
     * Codes 1 and 2 deliver load success or failure. Codes 3 to 7 call onExpire, onAdSkipped,
     * onAdShown, onClose and onReward, each ignored when no show callback is set.
     */
    private final Handler handler = new Handler(message -> {
        switch (message.what) {
            case 1:
                notifyResult(true);
                break;
            case 2:
                notifyResult(false);
                break;
            case 3:
                if (showCallback != null) {
                    showCallback.onExpire();
                }
                break;
            case 4:
                if (showCallback != null) {
                    showCallback.onAdSkipped();
                }
                break;
            case 5:
                if (showCallback != null) {
                    showCallback.onAdShown();
                }
                break;
            case 6:
                if (showCallback != null) {
                    showCallback.onClose();
                }
                break;
            case 7:
                if (showCallback != null) {
                    showCallback.onReward();
                }
                break;
        }
        return true;
    });

    private final InterstitialListener ironSourceListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            // Only the time is recorded, not appOpenAd, so isAdAvailable stays false. A later
            // requestAd goes back through loadIronSourceAd, which succeeds at once while the
            // interstitial is still ready.
            lastLoadTime = new Date().getTime();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            if (!useAdmob && fallbackContext != null) {
                loadAdmobAd(fallbackContext);
            } else {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            handler.sendEmptyMessage(5);
        }

        @Override
        public void onInterstitialAdClosed() {
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onInterstitialAdClicked() {
            handler.sendEmptyMessage(7);
        }
    };


    private final AppOpenAd.AppOpenAdLoadCallback admobLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
            AppOpenAdManager.this.appOpenAd = appOpenAd;
            AppOpenAdManager.this.lastLoadTime = new Date().getTime();
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            if (useAdmob) {
                loadIronSourceAd();
            } else {
                handler.sendEmptyMessage(2);
            }
        }

    };

    public void resumeIronSource(Activity activity) {
        IronSource.onResume(activity);
    }

    public void pauseIronSource(Activity activity) {
        IronSource.onPause(activity);
    }

    public void requestAd(Context context, AdCallback callback) {
        if (AdConfig.isPurchased(context)) {
            notifyResult(false);
            return;
        }
        this.adCallback = callback;
        // A cached ad that passes isAdAvailable is reported through the Handler. Otherwise a load
        // starts unless one is already running; in that case the new callback replaces the old one
        // and receives that load's result.
        if (!isAdAvailable()) {
            if (loading) {
                return;
            }
            loading = true;
            useAdmob = AdConfig.shouldUseAdmob(context);
            if(useAdmob){
                loadAdmobAd(context);
            }else {
                fallbackContext = context;
                loadIronSourceAd();
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Requests a portrait app-open ad with the unit id from the ads_open string resource;
     * admobLoadCallback receives the result.
     */
    private void loadAdmobAd(Context context){
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, context.getString(R.string.ads_open), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, admobLoadCallback);
    }

    private void loadIronSourceAd() {
        // A ready interstitial counts as success without a new load.
        if (IronSource.isInterstitialReady()) {
            handler.sendEmptyMessage(1);
            return;
        }
        // ironSource keeps one listener, so the interstitial manager's pending load is given up
        InterstitialAdManager.getInstance().loading = false;
        // The listener must be set before loadInterstitial so this manager gets the ready or
        // failed callback.
        IronSource.setInterstitialListener(this.ironSourceListener);
        IronSource.loadInterstitial();
    }

    /**
     * Only a held Google Mobile Ads ad counts, subject to the isWithinHours check with 4; a ready
     * ironSource interstitial is ignored here even though showAd can show it.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && AppUtils.isWithinHours(lastLoadTime, 4);
    }

    /**
     * Runs on the Handler for codes 1 and 2, and directly from requestAd when the purchased flag
     * is set.
     */
    private void notifyResult(boolean isSuccess) {
        loading = false;
        if (fallbackContext != null) {
            fallbackContext = null; // Clear context after fallback attempt
        }
        AdCallback callback = adCallback;
        if (callback != null) {
            if (isSuccess) {
                callback.onAdLoaded();
            } else {
                callback.onAdFailedToLoad();
            }
        }
    }

    /**
     * The skip path calls the callback directly rather than through the Handler. A held Google
     * Mobile Ads ad takes priority, and dismissing it clears appOpenAd so the next request loads a
     * fresh one. Otherwise a ready ironSource interstitial is shown after taking back the
     * listener, and failing that, code 3 reports onExpire.
     */
    public void showAd(Activity activity, EventCallback adCallback) {
        if (activity.isDestroyed() || AdConfig.isPurchased(activity)) {
            adCallback.onAdSkipped();
            return;
        }
        this.showCallback = adCallback;
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    appOpenAd = null;
                    handler.sendEmptyMessage(6);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    handler.sendEmptyMessage(7);
                }
            });
            appOpenAd.show(activity);
        } else {
            if (IronSource.isInterstitialReady()) {
                IronSource.setInterstitialListener(this.ironSourceListener);
                IronSource.showInterstitial();
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    }
}
