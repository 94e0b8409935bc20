/*
 * Runs the weather widget against a local HTTP server started for each test, whose address reaches
 * the app through the weather.url system property. Device location is set through the
 * LocationManager shadow, and each fetch is awaited by polling the time zone of the stored
 * weather. The tests cover fetching for the device and for a picked city, refetching on the minute
 * timer once the stored weather is old, the purchase gate on larger sizes, and the prompt shown
 * when location is off.
 */
package com.obveza.colorwidgets.iwidget.W_weather;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.WidgetJobs;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;
import com.obveza.colorwidgets.iwidget.dialog.LocationDialog;
import com.obveza.colorwidgets.iwidget.dialog.ProDialog;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WeatherJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back to build the URL.
        server = WeatherServer.start(0);
        System.setProperty("weather.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later tests do not inherit this server's URL.
        System.clearProperty("weather.url");
    }

    private void deviceAt(boolean on, double lat, double lon) {
        LocationManager locations = context.getSystemService(LocationManager.class);
        // The flag switches location services and the GPS provider together; the last known fix is
        // set either way.
        shadowOf(locations).setLocationEnabled(on);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Waits for the weather of the zone to be fetched and stored. */
    private static void fetched(Context context, String zone) {
        // Waits until weather is stored and reports the expected zone; the second load runs only
        // once the first is non-null.
        WidgetJobs.waitFor(() -> AppPrefs.loadWeatherData(context) != null
                && zone.equals(AppPrefs.loadWeatherData(context).getTimezone()));
        // Lets main-thread work queued after the save run before the final check.
        idle(300);
        assertEquals(zone, AppPrefs.loadWeatherData(context).getTimezone());
    }

    @Test
    public void tileFetchesTheDevicesWeatherOrAPickedCitysAndTheTickRefreshesIt() {
        deviceAt(true, 35.68, 139.69);
        WeatherSetupActivity setup = WidgetJobs.fromTile(8, WeatherSetupActivity.class);
        fetched(setup, "Asia/Tokyo");
        // The device's latitude is stored in the saved city as the string "35.68".
        assertEquals("35.68", AppPrefs.loadCityWeather(setup).lat);

        setup.onChangeLocation(null);
        CityActivity cities = WidgetJobs.open(setup, CityActivity.class);
        RecyclerView list = cities.findViewById(R.id.rv_timezone);
        // The city list fills asynchronously, and waiting keeps the tap from landing on an empty
        // list.
        WidgetJobs.waitFor(() -> list.getAdapter().getItemCount() > 0);
        ((EditText) cities.findViewById(R.id.edt_search)).setText("Paris");
        WidgetJobs.tap(list, 0, R.id.tv_name);
        WidgetJobs.returnResult(setup, cities);
        fetched(setup, "Europe/Paris");
        Bitmap widget = WidgetJobs.shown(WidgetJobs.add(setup).getIdWidget());
        // A size-1 weather widget is 512 pixels wide.
        assertEquals(512, widget.getWidth());

        // weather older than two hours is fetched again by the minute tick, and the next tick draws it
        long fetchedAt = AppPrefs.getTimeWeather(context);
        // The new city is saved while the stored weather is still fresh, so the first tick must
        // not fetch and the zone stays Paris.
        AppPrefs.saveCityWeather(context, new CityInfo("Sydney", "", "151.21", "-33.87"));
        new MyTimerBroadcast().onReceive(context, new Intent());
        idle(1000);
        assertEquals("Europe/Paris", AppPrefs.loadWeatherData(context).getTimezone());
        // Moving the fetch time back by 3 × 3600000 ms, that is three hours, passes the age limit,
        // so this tick fetches for Sydney.
        AppPrefs.saveTimeWeather(context, fetchedAt - 3 * 3600000L);
        new MyTimerBroadcast().onReceive(context, new Intent());
        fetched(context, "Australia/Sydney");
        new MyTimerBroadcast().onReceive(context, new Intent());
        idle(500);
        // Compares against the bitmap captured earlier, when Paris weather was shown.
        assertFalse(widget.sameAs(WidgetJobs.shown(AppPrefs.loadWidgets(context).get(0).getIdWidget())));
    }

    @Test
    public void theLargerSizesWaitForThePurchase() {
        deviceAt(true, 35.68, 139.69);
        WeatherSetupActivity setup = WidgetJobs.fromTile(8, WeatherSetupActivity.class);
        fetched(setup, "Asia/Tokyo");
        RecyclerView previews = setup.findViewById(R.id.rv_preview);
        previews.smoothScrollToPosition(1);
        idle(1500);
        // Scrolling to position 1 selects size 2.
        assertEquals(2, setup.settings.getSize());
        setup.onAddWidget(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProDialog);
        // Without a purchase, the add attempt shows ProDialog and stores nothing.
        assertTrue(AppPrefs.loadWidgets(setup).isEmpty());

        AdConfig.setPurchased(setup, true);
        // Once purchased, the same size-2 widget is added and is 1087 pixels wide.
        assertEquals(1087, WidgetJobs.shown(WidgetJobs.add(setup).getIdWidget()).getWidth());
        assertEquals(8, AppPrefs.loadWidgets(setup).get(0).getType());
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        deviceAt(false, 0, 0);
        WeatherSetupActivity setup = WidgetJobs.fromTile(8, WeatherSetupActivity.class);
        idle(500);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof LocationDialog);
        // Clicking this view of the dialog is expected to open the system location settings and
        // finish the setup screen.
        asked.findViewById(2323).performClick();
        idle(1000);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        assertTrue(setup.isFinishing());
    }
}
