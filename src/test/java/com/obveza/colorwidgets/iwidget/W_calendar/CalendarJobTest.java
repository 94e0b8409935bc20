/*
 * Walks the calendar widget from its launcher tile to the placed widget, with the fake provider
 * supplying events. It scrolls the preview list to pick size 3 and sets the today colour on the
 * settings screen. It then adds the widget and counts event-green and today-coloured pixels in the
 * shown bitmap.
 */
package com.obveza.colorwidgets.iwidget.W_calendar;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.provider.CalendarContract;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.WidgetJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CalendarJobTest {

    @Test
    public void tileAsksForTheCalendarThenTheThirdSizeShowsItsEvents() {
        // Registers the fake provider so the upcoming "Dentist" event is there to draw.
        Robolectric.setupContentProvider(CalendarImageRendererTest.FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        CalendarSetupActivity setup = WidgetJobs.fromTile(3, CalendarSetupActivity.class);

        // swiping to the third preview picks size 3
        RecyclerView previews = setup.findViewById(R.id.rv_preview);
        previews.smoothScrollToPosition(2);
        // Gives the smooth scroll time to settle before the size picked by the visible preview is
        // read.
        idle(1500);
        assertEquals(3, setup.settings.getSize());

        setup.onSettingCalendar(null);
        WidgetJobs.settings(setup, SettingCalendarActivity.class, s -> WidgetJobs.tap(WidgetJobs.tab(s, 1), 4, R.id.v_color));
        // Tapping row 4 on tab 1 must yield entry 3 of colorNumberList. CountdownJobTest shows the
        // same step of one, with row 3 giving entry 2.
        int today = setup.getResources().getIntArray(R.array.colorNumberList)[3];
        assertEquals(today, setup.settings.getColor(setup.getString(R.string.today), 0));

        Bitmap widget = WidgetJobs.shown(WidgetJobs.add(setup).getIdWidget());
        assertEquals(800, widget.getWidth());
        int event = 0, todayMark = 0;
        // Samples every second pixel in each direction, which is 160,000 of the 640,000 pixels.
        // Each colour needs more than 25 hits.
        for (int y = 0; y < 800; y += 2) {
            for (int x = 0; x < 800; x += 2) {
                event += widget.getPixel(x, y) == 0xFF00C853 ? 1 : 0;
                todayMark += widget.getPixel(x, y) == today ? 1 : 0;
            }
        }
        assertTrue(event > 25);
        assertTrue(todayMark > 25);
    }
}
