/*
 * Shows an app-open ad and then finishes with RESULT_OK, returning to the activity that started it
 * instead of opening a new screen. Premium users finish at once. Other users initialize the
 * IronSource SDK and the ad initializer, then follow the same timing as the main splash: a cached
 * ad after 2 seconds, or a request with a 14-second timeout and a minimum display of about 1.5
 * seconds. Closing, skipping or expiry of the ad all end in finishWithResult.
 */
package com.obveza.colorwidgets.iwidget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.IronSource;
import com.obveza.colorwidgets.iwidget.rm.AdsInitializer;
import com.obveza.colorwidgets.iwidget.rm.b.AppOpenAdManager;
import com.obveza.colorwidgets.iwidget.rm.callback.AdCallback;
import com.obveza.colorwidgets.iwidget.rm.callback.EventCallback;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;

public class SplashActivity2 extends AppCompatActivity {
    private ProgressBar progressBar;
    private Handler handler;
    private long startTime;
    private boolean paused;

    private final Runnable showAdTask = this::showAd;
    /**
     * Posted when a failed load arrives within 1500 ms, which delays the return by 1000 ms.
     */
    private final Runnable finishTask = this::finishWithResult;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // When paused, finish runs without setResult, so the caller receives the default
            // RESULT_CANCELED.
            if (paused) finish();
            else finishWithResult();
        }
    };

    private final AdCallback adLoadListener = new AdCallback() {
        @Override
        public void onAdLoaded() {
            // Example: a load at 1800 ms is past 1500, so the ad shows at once; a load at 900 ms
            // shows 1000 ms later. A paused screen finishes with the default canceled result.
            handler.removeCallbacks(timeoutTask);
            if (paused) finish();
            // keep the splash visible for a short minimum time
            else if (System.currentTimeMillis() - startTime > 1500) showAd();
            else handler.postDelayed(showAdTask, 1000);
        }

        @Override
        public void onAdFailedToLoad() {
            handler.removeCallbacks(timeoutTask);
            if (System.currentTimeMillis() - startTime > 1500) finishWithResult();
            else handler.postDelayed(finishTask, 1000);
        }
    };

    private final EventCallback adShowListener = new EventCallback() {
        @Override
        public void onAdSkipped() {
            finishWithResult();
        }

        @Override
        public void onAdShown() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClose() {
            finishWithResult();
        }

        @Override
        public void onReward() {
            AdConfig.grantReward(SplashActivity2.this);
        }

        @Override
        public void onExpire() {
            finishWithResult();
        }
    };

    private void finishWithResult() {
        // Setting paused here makes any remaining timeout or load callback only call finish.
        paused = true;
        setResult(Activity.RESULT_OK);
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
        // Premium users skip the ad entirely, and handler is never created on this path.
        if (AdConfig.isPremium(this)) {
            finishWithResult();
        } else {
            // The ad SDK is initialized before the layout is set and the ad manager is used.
            IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
            setContentView(R.layout.splash_activity);
            progressBar = findViewById(R.id.pr);
            new AdsInitializer(this);
            handler = new Handler();
            if (AppOpenAdManager.getInstance().isAdAvailable()) {
                handler.postDelayed(showAdTask, 2000);
            } else {
                startTime = System.currentTimeMillis();
                AppOpenAdManager.getInstance().requestAd(this, adLoadListener);
                handler.postDelayed(timeoutTask, 14000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad SDK is paused and resumed with the activity; paused is updated afterwards so the
        // callbacks see the screen as hidden or visible.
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
