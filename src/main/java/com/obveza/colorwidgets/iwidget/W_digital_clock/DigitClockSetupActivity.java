/*
 * Lets the user configure a digital watch-face widget by showing a rendered preview, two
 * horizontal pickers for color and face layout, and a switch that starts or stops a background
 * step-counting service. Both pickers write the chosen position into the inherited settings object
 * and then re-render the preview, which also draws the saved step total. The switch state is kept
 * in app preferences under "key_step_service". Turning the switch on may first go through a
 * runtime permission request, and a granted result resumes the same start path.
 */
package com.obveza.colorwidgets.iwidget.W_digital_clock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_digital_clock.adapter.ColorAdapter;
import com.obveza.colorwidgets.iwidget.W_digital_clock.adapter.WatchUiAdapter;
import com.obveza.colorwidgets.iwidget.W_digital_clock.watchface.WatchFaceRenderer;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.StepRecord;
import com.obveza.colorwidgets.iwidget.service.CountStepService;

import java.util.ArrayList;
import java.util.List;

public class DigitClockSetupActivity extends BaseWidgetActivity {

    /**
     * Mirrors the saved preference. The switch listener compares against it so that a service
     * already marked as running is not started again.
     */
    private boolean stepEnabled = false;

    private ImageView previewView;
    private SwitchCompat stepSwitch;

    /**
     * These lists line up with the adapters' positions, and a picked position is stored directly
     * as the color or layout id, so the order of these lists defines the ids.
     */
    private List<String> colorNames;
    private List<Integer> layoutIds;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_digit_clock_setup);
        applyWindowColors();
        // This must run before initViews, which restores the switch from stepEnabled.
        // setupRecyclers comes before the first refreshPreview so that a color id of -1 has
        // already been replaced by 0.
        loadStepState();
        initViews();
        setupRecyclers();
        refreshPreview();
    }

    // -------------------------------------------------------------------------
    // Init
    // -------------------------------------------------------------------------

    private void loadStepState() {
        stepEnabled = AppPrefs.loadBoolean(this, "key_step_service");
    }

    private void initViews() {
        previewView = findViewById(R.id.im_watch_color_preview);

        stepSwitch = findViewById(R.id.sw_enable_step_counter);
        // The listener is registered before setChecked below, so restoring a saved true state
        // fires it once. At that point stepEnabled is already true, so only the preview is
        // redrawn.
        stepSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!stepEnabled) {
                    // From Android 10, activity recognition is a runtime permission. If it has not
                    // been granted, the start is deferred to onRequestPermissionsResult with
                    // request code 500.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 500);
                    } else {
                        startStepService();
                    }
                }
            } else {
                // This branch runs when the user turns the switch off. It also runs from
                // setChecked(false) in both failure paths, so those paths clear the preference and
                // call stopService too.
                stepEnabled = false;
                AppPrefs.saveBoolean(this, "key_step_service", false);
                stopService(new Intent(getApplicationContext(), CountStepService.class));
            }
            // Runs on every toggle, so the preview follows the current step state.
            refreshPreview();
        });
        stepSwitch.setChecked(stepEnabled);

        // flagChanged comes from the base activity. When it is set, the title is replaced with the
        // change-widget text.
        if (flagChanged) {
            TextView nameWidget = findViewById(R.id.tv_create_apple_watch_widget);
            nameWidget.setText(getResources().getString(R.string.change_widget));
        }
        findViewById(R.id.img_clock_widget_back).setOnClickListener(view -> onBackPressed());
    }

    // -------------------------------------------------------------------------
    // Preview
    // -------------------------------------------------------------------------

    private void refreshPreview() {
        // Renders the whole face to a bitmap from the current settings and the saved step total,
        // replacing the previous preview image.
        StepRecord steps = AppPrefs.loadStepTotal(this);
        android.graphics.Bitmap faceBm = WatchFaceRenderer.createWatchFace(this, settings, steps);
        previewView.setImageBitmap(faceBm);
    }

    // -------------------------------------------------------------------------
    // Recycler views
    // -------------------------------------------------------------------------

    private void setupRecyclers() {
        // The lists must exist before the adapters are attached, because item counts and names are
        // read from them through the listeners.
        fillLists();

        RecyclerView rcColors = findViewById(R.id.rc_apple_colors);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        ColorAdapter colorAdapter = new ColorAdapter(new ColorAdapter.ColorListener() {
            @Override public int getCount() { return colorNames.size(); }
            @Override public String getName(int position) { return colorNames.get(position); }
            @Override public void onSelect(int position) {
                settings.setWatchColorId(position);
                refreshPreview();
            }
        });

        RecyclerView rcShapes = findViewById(R.id.rc_apple_watch_ui);
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        WatchUiAdapter shapeAdapter = new WatchUiAdapter(new WatchUiAdapter.UiListener() {
            @Override public int getCount() { return layoutIds.size(); }
            @Override public int getLayoutId(int position) { return layoutIds.get(position); }
            @Override public void onSelect(int position) {
                settings.setWatchUiId(position);
                refreshPreview();
            }
        });

        // A value of -1 means no color has been chosen yet. Mapping it to 0 makes the first color
        // both checked in the list and used for the preview. The layout id gets no such default.
        if (settings.getWatchColorId() == -1) {
            settings.setWatchColorId(0);
        }

        colorAdapter.setSelectedIndex(settings.getWatchColorId());
        shapeAdapter.setSelectedIndex(settings.getWatchUiId());

        rcColors.setLayoutManager(colorLayoutManager);
        rcShapes.setLayoutManager(shapeLayoutManager);
        rcColors.setAdapter(colorAdapter);
        rcShapes.setAdapter(shapeAdapter);
    }

    private void fillLists() {
        colorNames = new ArrayList<>();
        // These are asset file names under the watch folder. ColorAdapter prefixes each one with
        // the asset URI to load its thumbnail.
        colorNames.add("apple_watch_type_1.png");
        colorNames.add("apple_watch_type_2.png");
        colorNames.add("apple_watch_type_3.png");
        colorNames.add("apple_watch_type_4.png");
        colorNames.add("apple_watch_type_5.png");

        layoutIds = new ArrayList<>();
        // Each entry is a complete item layout, and WatchUiAdapter inflates the one at a row's
        // position.
        layoutIds.add(R.layout.recycler_apple_watch_face_1);
        layoutIds.add(R.layout.recycler_apple_watch_face_2);
        layoutIds.add(R.layout.recycler_apple_watch_face_3);
        layoutIds.add(R.layout.recycler_apple_watch_face_4);
    }

    // -------------------------------------------------------------------------
    // Step service
    // -------------------------------------------------------------------------

    private void startStepService() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Without a hardware step counter the service is not started and the switch goes back off.
        if (sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            Intent startIntent = new Intent(getApplicationContext(), CountStepService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8, a service started from the app must go through
                // startForegroundService here.
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
            // The state and the preference are set only after a start was issued, so a device
            // without the sensor never saves true.
            stepEnabled = true;
            AppPrefs.saveBoolean(this, "key_step_service", true);
        } else {
            stepEnabled = false;
            // This fires the switch listener with false, which writes false to the preference,
            // calls stopService and redraws the preview.
            stepSwitch.setChecked(false);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sensor_not_support), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code used when the switch asked for the permission.
        if (requestCode == 500) {
            // An empty result array is treated as a denial. In that case the switch is turned back
            // off through its listener.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startStepService();
                refreshPreview();
            } else {
                stepSwitch.setChecked(false);
            }
        }
    }

    // -------------------------------------------------------------------------
    // UI helpers
    // -------------------------------------------------------------------------

    private void applyWindowColors() {
        android.view.Window window = getWindow();
        // The status and navigation bars take the app's dark colors.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_action_bar_dark_mode));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.app_status_bar_dark_mode));
        // This clears all system UI visibility flags, so status bar icons use the default light style.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
