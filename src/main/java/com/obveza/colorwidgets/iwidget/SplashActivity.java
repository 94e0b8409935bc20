/*
 * Launch screen that tries to show an app-open ad before it starts MainActivity. Premium users and
 * users with the splash ad turned off go straight to MainActivity. Otherwise an ad that is already
 * cached is shown after 2 seconds. If no ad is cached, one is requested and a 14-second timeout is
 * armed; the load and fail callbacks cancel that timeout and keep the splash up for about 1.5
 * seconds at least. Closing, skipping or expiry of the ad all lead to launchMain.
 */
package com.obveza.colorwidgets.iwidget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obveza.colorwidgets.iwidget.rm.AdsInitializer;
import com.obveza.colorwidgets.iwidget.rm.b.AppOpenAdManager;
import com.obveza.colorwidgets.iwidget.rm.callback.AdCallback;
import com.obveza.colorwidgets.iwidget.rm.callback.EventCallback;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;

public class SplashActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private Handler handler;
    private long startTime;
    /**
     * Set by onPause and by launchMain, and read by the timeout and load callbacks so they only
     * finish once the screen is hidden or already left.
     */
    private boolean paused;

    private final Runnable showAdTask = this::showAd;
    private final Runnable launchMainTask = this::launchMain;
    /**
     * Runs 14 seconds after the request if neither load callback has removed it first.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (paused) finish();
            else launchMain();
        }
    };

    private final AdCallback adLoadListener = new AdCallback() {
        @Override
        public void onAdLoaded() {
            // Example: an ad that loads 600 ms after the request is shown 1000 ms later, at about
            // 1600 ms; one that loads at 2000 ms is shown at once.
            handler.removeCallbacks(timeoutTask);
            if (paused) finish();
            // keep the splash visible for a short minimum time
            else if (System.currentTimeMillis() - startTime > 1500) showAd();
            else handler.postDelayed(showAdTask, 1000);
        }

        @Override
        public void onAdFailedToLoad() {
            // A failed load keeps the same minimum display time and then continues to
            // MainActivity.
            handler.removeCallbacks(timeoutTask);
            if (System.currentTimeMillis() - startTime > 1500) launchMain();
            else handler.postDelayed(launchMainTask, 1000);
        }
    };

    private final EventCallback adShowListener = new EventCallback() {
        @Override
        public void onAdSkipped() {
            launchMain();
        }

        @Override
        public void onAdShown() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClose() {
            launchMain();
        }

        @Override
        public void onReward() {
            AdConfig.grantReward(SplashActivity.this);
        }

        @Override
        public void onExpire() {
            launchMain();
        }
    };

    private void launchMain() {
        // Setting paused here makes a pending timeout or late ad load only call finish, so
        // MainActivity is not started twice.
        paused = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showAd() {
        AppOpenAdManager.getInstance().showAd(this, adShowListener);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the splash is showing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks must pass for any ad work; otherwise no layout or handler is set up and
        // launchMain runs at once.
        if (!AdConfig.isPremium(this) && AdConfig.isSplashAdEnabled(this)) {
            new AdsInitializer(this);
            AdConfig.markSplashShown(this);
            setContentView(R.layout.splash_activity);
            progressBar = findViewById(R.id.pr);
            new AdsInitializer(this);
            handler = new Handler();
            // startTime stays 0 on this branch, because only the request path measures elapsed
            // time.
            if (AppOpenAdManager.getInstance().isAdAvailable()) {
                handler.postDelayed(showAdTask, 2000);
            } else {
                startTime = System.currentTimeMillis();
                AppOpenAdManager.getInstance().requestAd(this, adLoadListener);
                handler.postDelayed(timeoutTask, 14000);
            }
        } else {
            launchMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the ad SDK in step with the activity lifecycle, and marks the screen as hidden for
        // the callbacks.
        AppOpenAdManager.getInstance().pauseIronSource(this);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenAdManager.getInstance().resumeIronSource(this);
        paused = false;
    }
}
