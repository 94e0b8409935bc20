/*
 * Tests MyTimerBroadcast both as the periodic tick and as the boot receiver. Two widgets are
 * placed in ProviderOne: a type-6 quote widget at quote index 3 and a type-7 clock. Both are saved
 * through AppPrefs, with the step-service flag set on. Each case sends a broadcast, drains the
 * main looper, then checks the next alarm, the stored configs and that both widget views now hold
 * bitmaps.
 */
package com.obveza.colorwidgets.iwidget.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.StepRecord;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.provider.ProviderOne;
import com.obveza.colorwidgets.iwidget.service.CountStepService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyTimerBroadcastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private int quoteId, clockId;

    /** A quote widget and a digital clock with the step service on, placed and stored. */
    @Before
    public void placeWidgets() {
        // The ids come from the shadow manager and are stored with setIdWidget, which is what lets
        // getViewFor find each widget's view later.
        quoteId = shadowOf(manager).createWidget(ProviderOne.class, R.layout.layout_photo);
        clockId = shadowOf(manager).createWidget(ProviderOne.class, R.layout.layout_photo);
        ArrayList<WidgetConfig> list = new ArrayList<>();
        list.add(widget(6, quoteId));
        list.add(widget(7, clockId));
        // Starting at quote index 3 makes one rotation land on index 4.
        list.get(0).setQuoteIndex(3);
        AppPrefs.saveWidgets(app, list);
        AppPrefs.saveBoolean(app, "key_step_service", true);
    }

    private static WidgetConfig widget(int type, int id) {
        WidgetConfig config = new WidgetConfig(1);
        config.setType(type);
        config.setIdWidget(id);
        return config;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver and anything it posts before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean drawn(int id) {
        // A widget counts as drawn once its im_photo view holds a BitmapDrawable.
        return ((ImageView) shadowOf(manager).getViewFor(id).findViewById(R.id.im_photo)).getDrawable() instanceof BitmapDrawable;
    }

    private void assertNextTickWithinAMinute() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm must fall after now and no more than 60 000 ms ahead.
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(at > 0 && at <= 60_000);
    }

    @Test
    public void tickRotatesEveryTimeUpdateTicksResetsTheStepBaselineAndRedraws() {
        // Quotes update every 2 ticks, and the stored step total of 5 belongs to yesterday's day
        // of year, so this first tick must reset the baseline.
        AppPrefs.saveTimeUpdate(app, 2);
        AppPrefs.saveStepTotal(app, new StepRecord(5, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1));
        CountStepService.steps = 777;

        send(new Intent(app, MyTimerBroadcast.class));
        assertNextTickWithinAMinute();
        // The quote moves from 3 to 4, and the author is taken from quote_author[4].
        assertEquals(4, AppPrefs.loadWidgets(app).get(0).getQuoteIndex());
        assertEquals(app.getResources().getStringArray(R.array.quote_author)[4], AppPrefs.loadWidgets(app).get(0).getAuthor());
        // The new baseline is the service's current count, 777.
        assertEquals(777, AppPrefs.loadStepTotal(app).getTotalStep());
        assertTrue(drawn(quoteId) && drawn(clockId));

        // Not a multiple of time_update: the quote stays, the steps baseline stays for the day.
        CountStepService.steps = 900;
        send(new Intent(app, MyTimerBroadcast.class));
        assertEquals(4, AppPrefs.loadWidgets(app).get(0).getQuoteIndex());
        assertEquals(777, AppPrefs.loadStepTotal(app).getTotalStep());
    }

    @Test
    public void afterBootTheStepServiceAndTheTickRestartAndWidgetsAreRedrawn() {
        // ACTION_BOOT_COMPLETED is sent as an implicit broadcast, and it must start
        // CountStepService.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent steps = shadowOf(app).getNextStartedService();
        assertEquals(CountStepService.class.getName(), steps.getComponent().getClassName());
        // It runs in the foreground even where the device has no step sensor.
        CountStepService service = Robolectric.buildService(CountStepService.class, steps).create().startCommand(0, 1).get();
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertNextTickWithinAMinute();
        assertTrue(drawn(quoteId) && drawn(clockId));
    }
}
