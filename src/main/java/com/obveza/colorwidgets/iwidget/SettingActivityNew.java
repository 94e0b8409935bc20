/*
 * Settings screen that reads and writes display preferences through AppPrefs and offers a premium
 * purchase. onCreate loads the date/location flag and wires the switches and toggle rows in
 * setupViews. It then creates a BillingManager only for non-premium users and hides the upgrade
 * views for premium users. Each toggle row first writes the flipped preference and then rebuilds
 * its label from the stored value, so the label matches what was saved. onClick routes taps by
 * view id to the refresh-interval dialog, the help screen, the rating dialog, the policy page or
 * the purchase.
 */
package com.obveza.colorwidgets.iwidget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.obveza.colorwidgets.iwidget.base.BaseActivity;
import com.obveza.colorwidgets.iwidget.dialog.TimerDialog;
import com.obveza.colorwidgets.iwidget.help.ActivityHelp;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.rm.a.BillingCallback;
import com.obveza.colorwidgets.iwidget.rm.a.BillingManager;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.service.MyService;
import com.app.exit.dialog.ExitConfirmDialog;

public class SettingActivityNew extends BaseActivity {
    /**
     * tempView and timeFormatView are assigned inside setupViews, but timeView only later in
     * onCreate, so the label updaters must not run before setupViews.
     */
    private TextView timeView, tempView, timeFormatView;
    /**
     * Stays null for premium users, which is why onClick and onDestroy check it before use.
     */
    private BillingManager premiumManager;
    /**
     * openedAsPremium comes from the "data_premium" intent extra; showDateLocation mirrors the
     * "key_show_date_loc" preference and is kept in step by the switch listener.
     */
    private boolean openedAsPremium, showDateLocation;

    /**
     * Purchase results only produce a short toast; a purchase reported as another item does
     * nothing.
     */
    private final BillingCallback purchaseCallback = new BillingCallback() {
        @Override
        public void onPurchaseSuccess() {
            Toast.makeText(SettingActivityNew.this, R.string.complete, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPurchaseOtherItem() {
        }

        @Override
        public void onPurchaseFailed() {
            Toast.makeText(SettingActivityNew.this, R.string.cancel, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNotConnected() {
            Toast.makeText(SettingActivityNew.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * An enabled switch is drawn at full opacity (1.0) and a disabled one at half (0.5).
     */
    private void setViewAlpha(View view, boolean enabled) {
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void setupViews() {
        tempView = findViewById(R.id.tv_temp);
        timeFormatView = findViewById(R.id.tv_time_format);

        SwitchCompat swShowDateLoc = findViewById(R.id.sw_show_date_location);
        swShowDateLoc.setChecked(showDateLocation);
        // The listener is attached after setChecked, so restoring the saved state does not write
        // the preference back or trigger the service start.
        swShowDateLoc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showDateLocation = isChecked;
            AppPrefs.saveBoolean(this, "key_show_date_loc", isChecked);
            setViewAlpha(buttonView, isChecked);
        });
        setViewAlpha(swShowDateLoc, showDateLocation);

        SwitchCompat swShowNotification = findViewById(R.id.sw_show_ena_notification);
        boolean showNotification = AppPrefs.getNotificationValue(this);
        swShowNotification.setChecked(showNotification);
        swShowNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppPrefs.saveNotificationValue(this, isChecked);
            setViewAlpha(buttonView, isChecked);
            // The start intent goes out after the new value is saved, so every toggle reaches
            // MyService with the setting already stored.
            startService(new Intent(this, MyService.class));
        });
        setViewAlpha(swShowNotification, showNotification);

        findViewById(R.id.ll_temp).setOnClickListener(v -> {
            // Flips the stored unit flag: true is shown as "C°" and false as "F°" by
            // updateTempText.
            AppPrefs.saveTempValue(this, !AppPrefs.getTempValue(this));
            updateTempText();
        });

        findViewById(R.id.ll_time).setOnClickListener(v -> {
            // Flips the stored clock flag: true is shown as "24h" and false as "12h".
            AppPrefs.saveTimeFormat24h(this, !AppPrefs.getTimeFormat24h(this));
            updateTimeFormatText();
        });

        findViewById(R.id.im_back).setOnClickListener(v -> onBackPressed());
    }

    private void updateTempText() {
        String temp = AppPrefs.getTempValue(this) ? "C°" : "F°";
        tempView.setText(temp);
    }

    private void updateTimeFormatText() {
        String time = AppPrefs.getTimeFormat24h(this) ? "24h" : "12h";
        timeFormatView.setText(time);
    }

    /**
     * Uses the product id from the id_pay string resource and needs premiumManager to be non-null.
     */
    private void startPurchase() {
        premiumManager.purchaseProduct(getString(R.string.id_pay), purchaseCallback);
    }

    /**
     * Ids that are not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_photo:
                // Example: picking 30 stores 30 and sets the label to "30 " followed by the
                // minutes string.
                TimerDialog timerDialog = new TimerDialog(this, min -> {
                    AppPrefs.saveTimeUpdate(this, min);
                    timeView.setText(min + " " + getString(R.string.min));
                });
                timerDialog.show();
                break;
            case R.id.tv_how_to_use:
                startActivity(new Intent(this, ActivityHelp.class));
                break;
            case R.id.tv_rate:
                new ExitConfirmDialog(this, null).show();
                break;
            case R.id.tv_policy:
                // If no installed app handles the VIEW intent, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://privacy.example/widget-policy"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_pro:
                if (premiumManager != null) startPurchase();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.parseColor("#e4e4e4"));
        getWindow().setStatusBarColor(Color.parseColor("#e4e4e4"));
        setContentView(R.layout.activity_setting_new);

        showDateLocation = AppPrefs.loadBoolean(this, "key_show_date_loc");
        setupViews();

        if (!AdConfig.isPremium(this)) {
            // When the manager reports ready, a purchase starts only if the screen was opened with
            // the premium extra set.
            premiumManager = new BillingManager(this, () -> {
                if (openedAsPremium) startPurchase();
            });
        } else {
            // Premium users get no BillingManager, so both upgrade views are removed from the
            // layout.
            findViewById(R.id.ll_pro).setVisibility(View.GONE);
            findViewById(R.id.v_pro).setVisibility(View.GONE);
        }

        timeView = findViewById(R.id.tv_time);
        timeView.setText(AppPrefs.getTimeUpdate(this) + " " + getString(R.string.min));
        openedAsPremium = getIntent().getBooleanExtra("data_premium", false);

        updateTempText();
        updateTimeFormatText();
    }

    @Override
    protected void onDestroy() {
        // Frees the billing resources before the activity goes away.
        if (premiumManager != null) premiumManager.release();
        super.onDestroy();
    }
}
