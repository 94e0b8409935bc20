/*
 * Walks a countdown from its launcher tile to the placed widget, then drives the minute tick. The
 * date and time pickers set a target two days ahead. The settings screen sets title, icon, font
 * and text colour, and the result is handed back. The added widget's bitmap must show the text
 * colour, and exactly one type-10 entry must be stored. MyTimerBroadcast must post no notification
 * while the target is ahead, and a ring notification once it has passed.
 */
package com.obveza.colorwidgets.iwidget.W_count_down;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.WidgetJobs;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CountdownJobTest {

    @Test
    public void tileToDrawnWidgetThenTheTickRingsOnceTheTimeHasPassed() {
        // Tile 10 opens CountDownActivity.
        CountDownActivity setup = WidgetJobs.fromTile(10, CountDownActivity.class);

        // date (the day after tomorrow) and time from the pickers
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        setup.onSetTime(null);
        // Idling lets the picker fragment's transaction run before it is looked up by tag.
        idle(100);
        DatePickerDialog date = (DatePickerDialog) setup.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // no day before the default target, 19 hours ahead
        Calendar min = Calendar.getInstance();
        min.add(Calendar.HOUR_OF_DAY, 19);
        // Only the day of year is compared, so any time on the day 19 hours ahead satisfies the
        // minimum date.
        assertEquals(min.get(Calendar.DAY_OF_YEAR), date.getMinDate().get(Calendar.DAY_OF_YEAR));
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker, whose OK is taken with its preset time.
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle(400);
        TimePickerDialog time = (TimePickerDialog) setup.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        time.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle(300);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(setup.settings.getTime());
        // The stored target lands on the chosen day.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), target.get(Calendar.DAY_OF_YEAR));

        // title, icon, font and text colour on the settings screen
        setup.onSettingClock(null);
        SettingCountdownActivity editor = WidgetJobs.open(setup, SettingCountdownActivity.class);
        editor.onEditClick(null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_title)).setText("Exam");
        // The title dialog is confirmed through its tv_ok view after the text is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        WidgetJobs.tap(WidgetJobs.tab(editor, 1), 0, R.id.v_color);
        WidgetJobs.tap(WidgetJobs.tab(editor, 2), 1, R.id.tv_font);
        // Tab 4, row 3 sets the text colour, which must be entry 2 of colorNumberList.
        WidgetJobs.tap(WidgetJobs.tab(editor, 4), 3, R.id.v_color);
        editor.onApply(null);
        // Hands the settings screen's result to the setup activity as if it had returned.
        WidgetJobs.returnResult(setup, editor);
        assertEquals("Exam", setup.settings.getRawTitle());
        assertNotNull(setup.settings.getIconItems());
        int textColor = setup.getResources().getIntArray(R.array.colorNumberList)[2];
        assertEquals(textColor, setup.settings.getColorText());

        Bitmap widget = WidgetJobs.shown(WidgetJobs.add(setup).getIdWidget());
        assertEquals(800, widget.getWidth());
        // Counts only every second pixel in each direction, so 500 hits stand for about 2000
        // pixels.
        assertTrue(count(widget, textColor) > 500);
        ArrayList<WidgetConfig> stored = AppPrefs.loadWidgets(setup);
        assertEquals(1, stored.size());
        assertEquals(10, stored.get(0).getType());

        // the minute tick rings only once the time has passed
        Context context = setup.getApplicationContext();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The stored target is still ahead, so a tick with an empty intent must post nothing.
        new MyTimerBroadcast().onReceive(context, new Intent());
        assertEquals(0, shadowOf(notifications).size());
        stored.get(0).setTime(System.currentTimeMillis() - 60000);
        // Moves the stored target a minute into the past and saves it. The next tick reads the
        // stored widgets and must post notification 126 with the ring layout.
        AppPrefs.saveWidgets(context, stored);
        new MyTimerBroadcast().onReceive(context, new Intent());
        Notification ring = shadowOf(notifications).getNotification(126);
        assertEquals(R.layout.layout_countdown_ring, ring.contentView.getLayoutId());
    }

    /**
     * Samples every second pixel in each direction and counts exact ARGB matches.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }
}
