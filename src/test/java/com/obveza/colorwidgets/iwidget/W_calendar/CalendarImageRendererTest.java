/*
 * A fake calendar provider is registered under the CalendarContract authority before each test. It
 * answers instance queries from a fixed two-event table, filtered to the requested time window and
 * laid out in the caller's column order. One test denies READ_CALENDAR and checks that no events
 * load and no event-coloured pixel is drawn. The other renders the month widget with and without a
 * configured today colour and counts pixels of that exact colour.
 */
package com.obveza.colorwidgets.iwidget.W_calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_calendar.render.CalendarImageRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarImageRendererTest {
    /**
     * Display colour of the upcoming event, counted exactly in rendered images. CalendarJobTest
     * counts the same ARGB value.
     */
    private static final int EVENT_COLOR = 0xFF00C853;
    private static final long HOUR = 3600000L;
    private final Application context = RuntimeEnvironment.getApplication();

    /** A calendar provider answering instances/when/begin/end with the stored events in range. */
    public static class FakeCalendarProvider extends ContentProvider {
        /**
         * Fixed once when the class loads, and the events are placed relative to it. "Dentist"
         * runs from one to two hours ahead. "Last year" ends 399 days back, so it falls outside
         * any window near the present.
         */
        static final long NOW = System.currentTimeMillis();
        /**
         * Each row holds title, description, begin, end, all-day and colour, in the order of the
         * names array in query.
         */
        static final Object[][] EVENTS = {
                {"Dentist", "check-up", NOW + HOUR, NOW + 2 * HOUR, 0, EVENT_COLOR},
                {"Last year", "", NOW - 400 * 24 * HOUR, NOW - 399 * 24 * HOUR, 0, 0xFFFF00FF},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // For a path instances/when/<begin>/<end>, segments 2 and 3 are the window bounds. Any
            // other path shape throws here.
            long begin = Long.parseLong(path.get(2)), end = Long.parseLong(path.get(3));
            String[] names = {CalendarContract.Instances.TITLE, CalendarContract.Instances.DESCRIPTION,
                    CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
                    CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.DISPLAY_COLOR};
            // The cursor's columns follow the caller's projection, so the renderer reads the
            // columns it asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] event : EVENTS) {
                // An event is returned only if it overlaps the window, and merely touching an edge
                // does not count. For a window [NOW, NOW + HOUR], "Dentist" begins at NOW + HOUR,
                // which is not below the end, so it is left out.
                if ((long) event[2] < end && (long) event[3] > begin) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Each requested column name is looked up in names. A column not listed
                        // gives index -1 and throws, so the renderer may only ask for these six.
                        row[i] = event[Arrays.asList(names).indexOf(projection[i])];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerProvider() {
        // Registered before every test, so each test's queries reach the fake and not a real
        // provider.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void withoutPermissionNoEventsAreLoadedOrDrawn() {
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        assertTrue(CalendarImageRenderer.loadEvents(context).isEmpty());
        // With the permission denied, no pixel of the event colour may be drawn.
        assertEquals(0, countPixels(CalendarImageRenderer.renderDateWidget(context, null, null), EVENT_COLOR));
    }

    @Test
    public void todayCellOfTheMonthTakesTheTodayColour() {
        int todayColor = 0xFF1E88E5;
        WidgetConfig config = new WidgetConfig(2);
        // The today colour is stored in the config under the localized "today" string.
        config.putColor(context.getString(R.string.today), todayColor);
        Bitmap bitmap = CalendarImageRenderer.renderMonthWidget(context, new ArrayList<>(), config);
        assertEquals(1087, bitmap.getWidth());
        // More than 1000 exact pixels of the today colour are expected with the config. None
        // appear with a null config, so that colour comes only from the config.
        assertTrue(countPixels(bitmap, todayColor) > 1000);
        assertEquals(0, countPixels(CalendarImageRenderer.renderMonthWidget(context, new ArrayList<>(), null), todayColor));
    }

    /**
     * Counts pixels equal to color in all four ARGB bytes, so anti-aliased edges in a blended
     * shade are not counted.
     */
    private static int countPixels(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int p : pixels) {
            if (p == color) count++;
        }
        return count;
    }
}
