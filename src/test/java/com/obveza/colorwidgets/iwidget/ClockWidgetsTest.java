/*
 * Drives each clock widget through its real screens under Robolectric. A test opens a setup screen
 * from a home tile and makes its choices with list taps and the city picker. It then presses Add
 * and checks the stored WidgetConfig, the provider the widget was placed on and the size of what
 * is drawn or shown. The city picker is run by hand: its intent is read off the setup screen, the
 * picker is built from it, and its result is fed back with receiveResult.
 */
package com.obveza.colorwidgets.iwidget;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.W_analog_clock.AnalogClockActivity;
import com.obveza.colorwidgets.iwidget.W_analog_clock.SettingAnalogClockActivity;
import com.obveza.colorwidgets.iwidget.W_clock.ClockSetupActivity;
import com.obveza.colorwidgets.iwidget.W_clock.TimeZoneActivity;
import com.obveza.colorwidgets.iwidget.W_color_clock.ColorClockActivity;
import com.obveza.colorwidgets.iwidget.W_color_clock.SettingColorClockActivity;
import com.obveza.colorwidgets.iwidget.W_digital_clock.DigitClockSetupActivity;
import com.obveza.colorwidgets.iwidget.configure.Configure1Activity;
import com.obveza.colorwidgets.iwidget.configure.Configure2Activity;
import com.obveza.colorwidgets.iwidget.help.ActivityHelp;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.dialog.ProDialog;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.provider.BaseProvider;
import com.obveza.colorwidgets.iwidget.provider.ProviderOne;
import com.obveza.colorwidgets.iwidget.provider.ProviderThr;
import com.obveza.colorwidgets.iwidget.provider.ProviderTwo;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.service.CountStepService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import weatherserver.WeatherServer;

/** Each clock widget from its tile on MainActivity to the bitmap its provider draws. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ClockWidgetsTest {
    /**
     * The application; the widget manager, the stored widgets and the providers are all reached
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The city picker the screen opened, with each query searched and its first city tapped. */
    private static TimeZoneActivity picker(Activity screen, String... queries) throws Exception {
        // peek leaves the intent queued, so done can later take that same intent with
        // getNextStartedActivityForResult and answer that request.
        Intent open = shadowOf(screen).peekNextStartedActivityForResult().intent;
        TimeZoneActivity zones = Robolectric.buildActivity(TimeZoneActivity.class, open).setup().get();
        RecyclerView list = zones.findViewById(R.id.rv_timezone);
        // The city list may not be filled at once, and a search before it has rows would have
        // nothing to tap.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        pick(zones, queries);
        return zones;
    }

    private static void pick(TimeZoneActivity zones, String... queries) {
        for (String query : queries) {
            ((EditText) zones.findViewById(R.id.edt_search)).setText(query);
            // The idle lets the search filter the list, so the tap hits the first matching city's
            // row.
            idle(100);
            tap(zones.findViewById(R.id.rv_timezone), 0, R.id.tv_time);
        }
    }

    /** Done on the picker (one city returns on its own) and its result back to the screen. */
    private static void done(Activity screen, TimeZoneActivity zones) {
        // isFinishing tells whether the last tap already closed the picker; Done is pressed only
        // if it did not, with a null view as the click source.
        if (!zones.isFinishing()) {
            zones.onDoneClick(null);
        }
        // This is the intent peeked at when the picker was opened; receiveResult uses it to find
        // the request code the result answers.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(open, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        idle(100);
    }

    /** Add on the setup screen: the widget is placed on the provider of its type and size, and drawn. */
    private WidgetConfig add(BaseWidgetActivity setup, Class<?> provider) {
        // Written in full because this method's own name hides the statically imported add.
        WidgetConfig stored = WidgetJobs.add(setup);
        assertTrue(setup.isFinishing());
        // The newest id on that provider must be the stored widget's; a widget placed on another
        // provider, or not placed at all, fails here.
        int[] placed = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        assertEquals(stored.getIdWidget(), placed[placed.length - 1]);
        return stored;
    }

    /** What the provider draws for the stored config. */
    private Bitmap drawn(WidgetConfig stored, int width, int height) {
        // The fixed width and height checked below depend on the widget's type and size.
        Bitmap bitmap = BaseProvider.renderBitmap(context, stored);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        return bitmap;
    }

    @Before
    public void launcherPins() {
        // Each test starts with the launcher accepting pin requests; the last test turns this off
        // to see Add open the help screen instead.
        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(true);
    }

    @Test
    public void worldClockOneCityThenFourCities() throws Exception {
        // Tile 1 opens the world clock setup, whose title is the city string.
        ClockSetupActivity setup = fromTile(1, ClockSetupActivity.class);
        assertEquals(context.getString(R.string.city), ((TextView) setup.findViewById(R.id.tv_title)).getText().toString());
        // The first preview page takes one city, and tapping it opens the picker.
        tap(setup.findViewById(R.id.rv_preview), 0, R.id.im_preview);
        done(setup, picker(setup, "tokyo"));
        WidgetConfig stored = add(setup, ProviderOne.class);
        assertEquals(1, stored.getType());
        assertEquals("Asia/Tokyo", stored.getClockItem().name);

        // the placed widget shows the drawing, and its tap opens the setup screen to change it
        assertEquals(512, shown(stored.getIdWidget()).getWidth());
        // A tap on the placed widget opens setup in change mode, where v_touch opens the picker
        // again.
        ClockSetupActivity edit = tapWidget(stored.getIdWidget(), ClockSetupActivity.class);
        assertTrue(edit.getIntent().getBooleanExtra("data_flag_change", false));
        edit.findViewById(R.id.v_touch).performClick();
        done(edit, picker(edit, "london"));
        // Add in change mode replaces the stored widget, so there is still one, now with London.
        edit.onAddWidget(null);
        assertEquals(1, AppPrefs.loadWidgets(context).size());
        assertEquals("Europe/London", AppPrefs.loadWidgets(context).get(0).getClockItem().name);

        // the third page (the wide row) takes four cities, and neither Add nor the picker's Done fewer
        ClockSetupActivity four = fromTile(1, ClockSetupActivity.class);
        RecyclerView pages = four.findViewById(R.id.rv_preview);
        // The scroll is animated, so 600 ms of idle lets the third page settle before Add and the
        // tap use it.
        pages.smoothScrollToPosition(2);
        idle(600);
        // No city is chosen yet on this page, so Add shows the four_city toast.
        four.onAddWidget(null);
        assertEquals(context.getString(R.string.four_city), ShadowToast.getTextOfLatestToast());
        tap(pages, 2, R.id.im_preview);
        // After three cities, Done leaves the picker open.
        TimeZoneActivity zones = picker(four, "london", "tokyo", "sydney");
        zones.onDoneClick(null);
        assertFalse(zones.isFinishing());
        // The fourth city makes the set complete, and done then presses Done itself because the
        // picker is still open.
        pick(zones, "paris");
        done(four, zones);
        // The wide row is stored as size 3 on ProviderTwo, with the cities in the order picked:
        // London first and Paris fourth.
        stored = add(four, ProviderTwo.class);
        assertEquals(3, stored.getSize());
        assertEquals("Europe/London", stored.getClockItems()[0].name);
        assertEquals("Europe/Paris", stored.getClockItems()[3].name);
        assertEquals(377, shown(stored.getIdWidget()).getHeight());
    }

    @Test
    public void digitalClockColourFaceAndSteps() throws Exception {
        // A step counter sensor and the ACTIVITY_RECOGNITION grant are in place before the switch
        // is turned on, and the switch is then expected to start CountStepService.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        DigitClockSetupActivity setup = fromTile(7, DigitClockSetupActivity.class);
        // Positions 3 and 2 of the colour and face lists come back after Add as watchColorId 3 and
        // watchUiId 2.
        tap(setup.findViewById(R.id.rc_apple_colors), 3, 0);
        tap(setup.findViewById(R.id.rc_apple_watch_ui), 2, 0);
        // Services started earlier are cleared, so the next started service is the one the switch
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((SwitchCompat) setup.findViewById(R.id.sw_enable_step_counter)).setChecked(true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountStepService.class.getName(), service.getComponent().getClassName());
        WidgetConfig stored = add(setup, ProviderOne.class);
        assertEquals(3, stored.getWatchColorId());
        assertEquals(2, stored.getWatchUiId());

        // the service's first reading of the day is the baseline; the face shows the steps since
        CountStepService steps = Robolectric.buildService(CountStepService.class, service).create().startCommand(0, 1).get();
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{5000}).build();
        // A reading of 5000 becomes the baseline, so the first drawing shows 0 steps.
        steps.onSensorChanged(event);
        Bitmap none = drawn(stored, 322, 572);
        // Setting the static count to 12000 changes the face, so the two drawings differ while
        // keeping the same 322 x 572 size.
        CountStepService.steps = 12000;
        assertFalse(none.sameAs(drawn(stored, 322, 572)));
    }

    @Test
    public void analogClockCityAndFace() throws Exception {
        // Tile 12 opens the analog clock setup; tapping its preview opens the picker for one city.
        AnalogClockActivity setup = fromTile(12, AnalogClockActivity.class);
        setup.findViewById(R.id.im_preview).performClick();
        done(setup, picker(setup, "paris"));
        setup.onSettingClick(null);
        // On the second tab of the settings screen, the colour view of the sixth entry sets clock
        // style 5, as checked after Add.
        settings(setup, SettingAnalogClockActivity.class, s -> tap(tab(s, 1), 5, R.id.v_color));
        WidgetConfig stored = add(setup, ProviderOne.class);
        assertEquals(12, stored.getType());
        assertEquals(5, stored.getClockStyle());
        assertEquals("Europe/Paris", stored.getClockItem().name);
        assertEquals(800, shown(stored.getIdWidget()).getWidth());
    }

    @Test
    public void colourClockStyleSevenNeedsWeatherAndPurchase() throws Exception {
        // style 7 fetches the weather of the device's place from the stand-in server first
        HttpServer server = WeatherServer.start(0);
        // Port 0 lets the server bind any free port; the port it actually got is put into
        // weather.url.
        System.setProperty("weather.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // The location grant and a last known GPS fix at 48.86, 2.35 give the device's place for
        // the weather fetch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.35);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ColorClockActivity setup = fromTile(9, ColorClockActivity.class);
        RecyclerView pages = setup.findViewById(R.id.rv_preview);
        // As in the world clock test, the third page is scrolled to and settled before its preview
        // is tapped.
        pages.smoothScrollToPosition(2);
        idle(600);
        tap(pages, 2, R.id.im_preview);
        done(setup, picker(setup, "paris"));
        setup.onSettingClock(null);
        settings(setup, SettingColorClockActivity.class, s -> {
            tap(tab(s, 1), 7, R.id.im_clock_style);
            // Picking the style is not applied at once, so the test waits until the settings
            // report style 7.
            waitFor(() -> s.settings.getClockStyle() == 7);
        });
        // Without a purchase, Add with style 7 has stored weather data by the time the pro dialog
        // shows.
        setup.onAddWidget(null);
        assertTrue(AppPrefs.loadWeatherData(context) != null);
        ProDialog pro = (ProDialog) ShadowDialog.getLatestDialog();
        // The dialog view with id 2 opens the purchase screen with data_premium set, and no widget
        // is stored.
        pro.findViewById(2).performClick();
        idle(600);
        assertTrue(shadowOf(setup).getNextStartedActivity().getBooleanExtra("data_premium", false));
        assertEquals(0, AppPrefs.loadWidgets(context).size());
        // With the purchase flag set directly, the same Add places the widget on ProviderThr.
        AdConfig.setPurchased(context, true);
        WidgetConfig stored = add(setup, ProviderThr.class);
        assertEquals(9, stored.getType());
        assertEquals(7, stored.getClockStyle());
        assertEquals(800, shown(stored.getIdWidget()).getWidth());
        // The server stops with no delay, and the property is cleared so later tests do not use
        // it.
        server.stop(0);
        System.clearProperty("weather.url");
    }

    /** The setup screen a launcher's Configure screen opens for this tile, or null if it refuses. */
    private static Intent configure(Class<? extends MainActivity> screen, int type) {
        // appWidgetId is the extra a launcher passes to a configure screen; each MainActivity
        // subclass is built as one for widget 9.
        MainActivity main = Robolectric.buildActivity(screen, new Intent().putExtra("appWidgetId", 9)).setup().get();
        main.onRowClick(type);
        // Starts of SplashActivity2 are skipped, so the result is the first other started screen,
        // or null when the row started none.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (!next.getComponent().getClassName().endsWith("SplashActivity2")) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void sizesTheConfigureScreensAllowAndHelpWithoutPinning() {
        // the digital clock takes only size 1; a wide placed world clock only the four cities' row
        assertNotNull(configure(Configure1Activity.class, 7));
        // Configure2Activity starts no setup screen for type 7, while Configure1Activity does.
        assertNull(configure(Configure2Activity.class, 7));
        // From Configure2Activity the world clock setup starts at size 3, the four cities' row,
        // with v_touch visible.
        ClockSetupActivity wide = Robolectric.buildActivity(ClockSetupActivity.class,
                configure(Configure2Activity.class, 1)).setup().get();
        assertEquals(3, wide.settings.getSize());
        assertEquals(View.VISIBLE, wide.findViewById(R.id.v_touch).getVisibility());

        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(false);
        AnalogClockActivity setup = fromTile(12, AnalogClockActivity.class);
        // With pinning unsupported, Add opens ActivityHelp and stores nothing.
        setup.onAddWidget(null);
        assertEquals(ActivityHelp.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppPrefs.loadWidgets(context).size());
    }
}
