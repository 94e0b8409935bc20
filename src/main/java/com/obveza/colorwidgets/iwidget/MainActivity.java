/*
 * Shows a home screen of twelve widget cards and opens a matching setup screen when a card is
 * clicked. The shared WidgetConfig carries the widget id from the launch intent and the clicked
 * card's type, and is handed to each setup screen as JSON. Some card types are refused for certain
 * config sizes, and two ask for runtime permissions before launching. When a home-screen widget id
 * is present, setup screens are started for a result, and onActivityResult redraws the widget,
 * returns its id to the caller and finishes. Interstitial ads are preloaded, shown on some later
 * launches, and paused and resumed with the activity.
 */
package com.obveza.colorwidgets.iwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obveza.colorwidgets.iwidget.W_analog_clock.AnalogClockActivity;
import com.obveza.colorwidgets.iwidget.W_calendar.CalendarSetupActivity;
import com.obveza.colorwidgets.iwidget.W_clock.ClockSetupActivity;
import com.obveza.colorwidgets.iwidget.W_color_clock.ColorClockActivity;
import com.obveza.colorwidgets.iwidget.W_count_down.CountDownActivity;
import com.obveza.colorwidgets.iwidget.W_daycounter.DaysCounterActivity;
import com.obveza.colorwidgets.iwidget.W_digital_clock.DigitClockSetupActivity;
import com.obveza.colorwidgets.iwidget.W_note.NoteSetupActivity;
import com.obveza.colorwidgets.iwidget.W_photo.PhotoSetupActivity;
import com.obveza.colorwidgets.iwidget.W_pin.PinSetupActivity;
import com.obveza.colorwidgets.iwidget.W_quote.QuoteSetupActivity;
import com.obveza.colorwidgets.iwidget.W_weather.WeatherSetupActivity;
import com.obveza.colorwidgets.iwidget.base.BaseActivity;
import com.obveza.colorwidgets.iwidget.custom.LayoutMode;
import com.obveza.colorwidgets.iwidget.model.ItemLayout;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.provider.BaseProvider;
import com.obveza.colorwidgets.iwidget.rm.b.InterstitialAdManager;
import com.obveza.colorwidgets.iwidget.rm.callback.EventCallback;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.rm.nativenew.ViewNative;
import com.obveza.colorwidgets.iwidget.service.MyService;
import com.app.exit.dialog.ExitConfirmDialog;
import com.app.exit.util.AdGate;

import java.lang.reflect.Type;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Read by onRowClick for its size checks, given its type there and its widget id in
     * initConfig, then serialized in launchSetup. It is kept if already set when initConfig runs.
     */
    public WidgetConfig widgetConfig;
    /**
     * launchSetup shows an ad only when this is true. onRowClick sets it true on every click, but
     * types 3 and 8 replace it with the permission state as it was before the request. So a launch
     * that followed a permission prompt shows no interstitial and does not count toward the cap.
     */
    private boolean permissionAlreadyGranted;
    /**
     * Stays false until the first launchSetup call, so the first setup launch never shows an
     * interstitial.
     */
    private boolean launched;
    /**
     * Counts interstitials shown by this activity instance and caps them at 6; a new instance
     * starts again at 0.
     */
    private int adShowCount = 0;

    /**
     * The config is serialized at call time, so it carries the type that onRowClick has just set.
     * With id 0 the screen is started without a result. Otherwise it uses request code 1, and its
     * result goes to the second branch of onActivityResult. The ad is shown after the setup screen
     * has been started.
     */
    private void launchSetup(Intent intent) {
        intent.putExtra("data_item_widget", new Gson().toJson(this.widgetConfig));
        if (this.widgetConfig.getIdWidget() == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, 1);
        }
        // Show an interstitial on later launches, at most 6 times
        if (permissionAlreadyGranted && launched && adShowCount < 6) {
            adShowCount++;
            InterstitialAdManager.getInstance().showAd(this, eventCallback);
        }
        // Set only after the ad check above, so the call that flips it is itself ad-free.
        if (!launched) {
            launched = true;
        }
    }

    /**
     * Reads appWidgetId from the launch extras, and treats a missing bundle or a missing key as 0.
     */
    private void initConfig() {
        Bundle extras = getIntent().getExtras();
        int appWidgetId = 0;
        if (extras != null) {
            appWidgetId = extras.getInt("appWidgetId", 0);
        }
        // Configure1/2/3Activity set a sized config before super.onCreate: keep it.
        if (this.widgetConfig == null) {
            this.widgetConfig = new WidgetConfig();
        }
        // Id 0 means no widget is being configured, so the only work left is to preload an
        // interstitial when ads are enabled.
        if (appWidgetId == 0) {
            if (AdConfig.isAdsEnabled(this)) {
                InterstitialAdManager.getInstance().requestAd(this, null);
                return;
            }
            return;
        }
        this.widgetConfig.setIdWidget(appWidgetId);
        // Set before any setup screen returns, so backing out of this activity reports
        // cancellation with no widget id. Only onActivityResult replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        // The splash screen returns under request code 303, and onActivityResult then requests the
        // interstitial that the id-0 path would have requested here.
        if (!AdConfig.isAdsRemoved(this) && AdConfig.isAdsEnabled(this)) {
            startActivityForResult(new Intent(this, SplashActivity2.class), 303);
        }
    }

    /**
     * Must run after setContentView, because it looks up R.id.ll_main from the inflated layout.
     */
    private void setupLayout() {
        RelativeLayout relativeLayout = findViewById(R.id.ll_main);
        // Side padding is one fiftieth of the screen width, for example 1080 px gives 21 px on
        // each side.
        int sidePadding = getResources().getDisplayMetrics().widthPixels / 50;
        relativeLayout.setPadding(sidePadding, 0, sidePadding, 0);
        LayoutMode layoutMode = createMode();
        layoutMode.addToLayout(1, new ItemLayout(8, R.string.weather, R.drawable.im_weather), 2, relativeLayout, 0, 0, 0, false);
        LinearLayout linearLayout = new LinearLayout(this);
        // A fixed id so the cards below can refer to this container through getId(). It must not
        // clash with other ids in the same RelativeLayout.
        linearLayout.setId(123);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The ad container sits under the weather card.
        layoutParams.addRule(RelativeLayout.BELOW, layoutMode.getId());
        relativeLayout.addView(linearLayout, layoutParams);
        // The native ad is added only while ads are not removed. The container itself is always
        // added, because later cards pass its id.
        if (!AdConfig.isAdsRemoved(this)) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            ViewNative viewNative = new ViewNative(this);
            LinearLayout.LayoutParams nativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margin on the left, top and right is also width/50, and there is none at the bottom.
            int marginNative = screenWidth / 50;
            nativeParams.setMargins(marginNative, marginNative, marginNative, 0);
            linearLayout.addView(viewNative, nativeParams);
        }
        // The first ItemLayout argument is the type later passed to onRowClick, for example 1
        // opens ClockSetupActivity and 9 opens ColorClockActivity. Each card passes getId() of
        // cards created before it, so this creation order has to be kept.
        LayoutMode layoutMode2 = createMode();
        layoutMode2.addToLayout(2, new ItemLayout(1, R.string.world_clock, R.drawable.im_clock), 0, relativeLayout, linearLayout.getId(), 0, 0, false);
        LayoutMode layoutMode3 = createMode();
        layoutMode3.addToLayout(3, new ItemLayout(9, R.string.color_clock, R.drawable.im_clock_color), 0, relativeLayout, linearLayout.getId(), layoutMode2.getId(), 0, false);
        LayoutMode layoutMode4 = createMode();
        layoutMode4.addToLayout(4, new ItemLayout(12, R.string.analog_clock, R.drawable.im_analog_clock), 0, relativeLayout, linearLayout.getId(), 0, 0, true);
        LayoutMode layoutMode5 = createMode();
        layoutMode5.addToLayout(5, new ItemLayout(7, R.string.digital_clock, R.drawable.home_digital_clock), 0, relativeLayout, layoutMode2.getId(), 0, 0, false);
        LayoutMode layoutMode6 = createMode();
        layoutMode6.addToLayout(6, new ItemLayout(3, R.string.calendar_widget, R.drawable.im_calendar), 1, relativeLayout, layoutMode2.getId(), 0, 0, true);
        LayoutMode layoutMode7 = createMode();
        layoutMode7.addToLayout(7, new ItemLayout(6, R.string.quotes_widget, R.drawable.home_quote_size_3), 0, relativeLayout, layoutMode6.getId(), 0, 0, true);
        LayoutMode layoutMode8 = createMode();
        layoutMode8.addToLayout(8, new ItemLayout(5, R.string.note, R.drawable.im_note), 0, relativeLayout, layoutMode7.getId(), 0, 0, true);
        LayoutMode layoutMode9 = createMode();
        layoutMode9.addToLayout(9, new ItemLayout(4, R.string.photo_widget, R.drawable.im_photo), 3, relativeLayout, layoutMode6.getId(), 0, layoutMode8.getId(), false);
        LayoutMode layoutMode10 = createMode();
        layoutMode10.addToLayout(10, new ItemLayout(10, R.string.count_down, R.drawable.im_countdown), 0, relativeLayout, layoutMode8.getId(), 0, 0, false);
        LayoutMode layoutMode11 = createMode();
        layoutMode11.addToLayout(11, new ItemLayout(11, R.string.day_counter, R.drawable.im_days_counter), 0, relativeLayout, layoutMode8.getId(), layoutMode10.getId(), 0, false);
        LayoutMode layoutMode12 = createMode();
        layoutMode12.addToLayout(12, new ItemLayout(2, R.string.battery_widget, R.drawable.im_pin), 0, relativeLayout, layoutMode8.getId(), 0, 0, true);
    }

    /**
     * Every card sends its click to onRowClick as an int, which is the only way a card launches a
     * setup screen.
     */
    private LayoutMode createMode() {
        LayoutMode layoutMode = new LayoutMode(this);
        layoutMode.setRowClickResult(this::onRowClick);
        return layoutMode;
    }

    /**
     * type is the item type given to ItemLayout in setupLayout, from 1 to 12. It is stored on the
     * config before any size check, so a rejected size still leaves the type changed. An unknown
     * type leaves intent null and nothing is launched.
     */
    public void onRowClick(int type) {
        // Reset on each click so ordinary launches can show an ad; cases 3 and 8 overwrite it.
        permissionAlreadyGranted = true;
        widgetConfig.setType(type);
        Intent intent = null;
        switch (type) {
            case 1:
                // World clock refuses size 3, the type-2 card accepts only size 1, and digital
                // clock (case 7) accepts only size 1. A refusal shows a toast and returns without
                // launching.
                if (widgetConfig.getSize() != 3) {
                    intent = new Intent(this, ClockSetupActivity.class);
                    break;
                } else {
                    Toast.makeText(this, getString(R.string.size_not_support), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                if (widgetConfig.getSize() == 1) {
                    intent = new Intent(this, PinSetupActivity.class);
                    break;
                } else {
                    Toast.makeText(this, getString(R.string.size_not_support), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 3:
                // Read before the request, so it is false exactly when Dexter may show a prompt.
                // launchSetup runs later from the listener and sees that value.
                permissionAlreadyGranted = ActivityCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED;
                Dexter.withContext(getApplicationContext())
                        .withPermission("android.permission.READ_CALENDAR")
                        .withListener(new PermissionListener() {

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                                Toast.makeText(MainActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                                launchSetup(new Intent(MainActivity.this, CalendarSetupActivity.class));
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system request without showing any
                                // explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();
                // The return is needed because the launch happens asynchronously in the listener,
                // and the code after the switch must not run for this case.
                return;
            case 4:
                intent = new Intent(this, PhotoSetupActivity.class);
                break;
            case 5:
                intent = new Intent(this, NoteSetupActivity.class);
                break;
            case 6:
                intent = new Intent(this, QuoteSetupActivity.class);
                break;
            case 7:
                if (widgetConfig.getSize() != 1) {
                    Toast.makeText(this, getString(R.string.size_not_support), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    intent = new Intent(this, DigitClockSetupActivity.class);
                    break;
                }
            case 8:
                // True only when both location permissions are already granted.
                permissionAlreadyGranted = ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;

                Dexter.withContext(getApplicationContext())
                        .withPermissions("android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION")
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                           PermissionToken token) {
                                token.continuePermissionRequest();
                            }

                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    launchSetup(new Intent(MainActivity.this, WeatherSetupActivity.class));
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .check();
                return;
            case 9:
                intent = new Intent(this, ColorClockActivity.class);
                break;
            case 10:
                intent = new Intent(this, CountDownActivity.class);
                break;
            case 11:
                intent = new Intent(this, DaysCounterActivity.class);
                break;
            case 12:
                intent = new Intent(this, AnalogClockActivity.class);
                break;
        }
        // Null for types outside 1 to 12, and then nothing opens.
        if (intent != null) {
            launchSetup(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The splash screen from initConfig has closed, so an interstitial is preloaded when ads
        // are enabled.
        if (resultCode == RESULT_OK && requestCode == 303) {
            if (AdConfig.isAdsEnabled(this)) {
                InterstitialAdManager.getInstance().requestAd(this, null);
            }
        } else if (resultCode == RESULT_OK && intent != null) {
            Toast.makeText(this, getString(R.string.widget_added), Toast.LENGTH_SHORT).show();
            String json = intent.getStringExtra("data_item_widget");
            // If the JSON is missing, empty or parses to null, the activity still finishes,
            // keeping the result set earlier (RESULT_CANCELED when a widget id was present).
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<WidgetConfig>() {
                }.getType();
                WidgetConfig config = new Gson().fromJson(json, type);
                if (config != null) {
                    // Redraws the widget from the returned config before the activity finishes,
                    // then returns its id with RESULT_OK so the caller can add it.
                    BaseProvider.updateWidgetBitmap(this, AppWidgetManager.getInstance(this), config);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("appWidgetId", config.getIdWidget());
                    setResult(RESULT_OK, resultIntent);
                }
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Unless AdGate allows a skip, back opens the exit dialog, and only confirming it calls
        // finish; super is not called in that path.
        if (!AdGate.shouldSkipExitDialog(this)) {
            new ExitConfirmDialog(this, this::finish)
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // initConfig runs before setContentView and setupLayout runs after it, because setupLayout
        // needs the inflated views.
        super.onCreate(bundle);
        getWindow().setStatusBarColor(Color.parseColor("#e4e4e4"));
        getWindow().setNavigationBarColor(Color.WHITE);
        initConfig();
        setContentView(R.layout.activity_main);
        // MyService is started again every time the activity is created.
        startService(new Intent(this, MyService.class));
        setupLayout();
    }

    /**
     * Receives events for the interstitials shown by launchSetup.
     */
    private final EventCallback eventCallback = new EventCallback() {
        @Override
        public void onAdSkipped() {
        }

        @Override
        public void onAdShown() {
        }

        @Override
        public void onClose() {
            if (AdConfig.isAdsEnabled(MainActivity.this)) {
                InterstitialAdManager.getInstance().requestAd(MainActivity.this, null);
            }
        }

        @Override
        public void onReward() {
            // Reward handling is left entirely to AdConfig.
            AdConfig.handleReward(MainActivity.this);
        }

        @Override
        public void onExpire() {
        }
    };

    /**
     * Takes a View so it can serve as a click handler; it opens the settings screen.
     */
    public void onSetting(View view) {
        startActivity(new Intent(this, SettingActivityNew.class));
    }

    @Override
    protected void onResume() {
        // Keeps the ad SDK's lifecycle in step with this activity, resuming it here and pausing it
        // in onPause.
        super.onResume();
        InterstitialAdManager.getInstance().resumeIronSource(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InterstitialAdManager.getInstance().pauseIronSource(this);
    }
}
