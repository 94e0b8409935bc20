package com.obveza.colorwidgets.iwidget.W_calendar.render;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.CalendarContract;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_calendar.model.CalendarEvent;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Draws the calendar widget in three sizes: today (512x512), the month (1087x512) and the date with
 * its events (800x800). Colours come from the settings tabs: bg_color, today (today's marks) and
 * other (all other text); font is read from assets/fonts/. Corners are rounded with radius 60.
 */
public class CalendarImageRenderer {
    /**
     * Fallbacks used when there is no config, or when the config has no colour stored under the
     * tab's name.
     */
    private static final int DEFAULT_TODAY = Color.parseColor("#ff3b30");
    private static final int DEFAULT_OTHER = Color.parseColor("#1c1c1e");

    /**
     * loadEvents reads these columns by index 0 to 5, so reordering them means reordering the
     * CalendarEvent constructor arguments too.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR
    };

    /**
     * Event instances (recurring ones expanded) from the first day of this month to the end of the
     * next, sorted by start. Without the READ_CALENDAR permission the list is empty; never null.
     */
    public static ArrayList<CalendarEvent> loadEvents(Context context) {
        ArrayList<CalendarEvent> events = new ArrayList<>();
        // The Instances query needs READ_CALENDAR, so the permission is checked before querying
        // and an empty list is returned without it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return events;
        }
        // The window runs from local midnight on the 1st of this month to the same point two
        // months later. On 17 March that is 1 March 00:00 to 1 May 00:00: the whole grid month
        // plus the next month for the upcoming lists.
        Calendar from = startOfDay(System.currentTimeMillis());
        from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 2);
        Cursor cursor = CalendarContract.Instances.query(context.getContentResolver(), PROJECTION,
                from.getTimeInMillis(), to.getTimeInMillis());
        // A null cursor is treated like an empty result.
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                events.add(new CalendarEvent(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getInt(4), cursor.getInt(5)));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return events;
    }

    /**
     * Size 1: the weekday in the today colour, the day of the month large, month and year under it.
     */
    public static Bitmap renderTodayWidget(Context context, ArrayList<CalendarEvent> events, WidgetConfig config) {
        // Callers drawing several sizes can pass one list so the provider is queried once; null
        // makes this method load it.
        if (events == null) {
            events = loadEvents(context);
        }
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = preparePaint(context, canvas, 512, 512, 1, config);
        Calendar now = Calendar.getInstance();
        int other = getOtherColor(context, config);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getTodayColor(context, config));
        paint.setTextSize(60);
        canvas.drawText(WidgetUtils.getFullWeekdayName(now.get(Calendar.DAY_OF_WEEK), context), 256, 110, paint);
        paint.setColor(other);
        paint.setTextSize(220);
        canvas.drawText(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), 256, 320, paint);
        paint.setTextSize(50);
        canvas.drawText(WidgetUtils.getShortMonthName(now.get(Calendar.MONTH), context) + " " + now.get(Calendar.YEAR), 256, 400, paint);
        // The next event still to come today, when there is one.
        ArrayList<CalendarEvent> today = eventsOfDay(upcomingEvents(events, now), now);
        // upcomingEvents sorts by start and eventsOfDay keeps that order, so get(0) is the
        // earliest event of today that is not yet over. This can be one already in progress.
        if (!today.isEmpty()) {
            paint.setTextSize(36);
            // 440 px centred on x 256 leaves a 36 px margin on each side of the 512 px image.
            canvas.drawText(ellipsize(today.get(0).getTitle(), paint, 440), 256, 465, paint);
        }
        return roundCorners(bitmap, paint);
    }

    /**
     * Size 2: today and its next events on the left, the month grid on the right; today's cell is
     * a disc in the today colour, days with events get a dot.
     */
    public static Bitmap renderMonthWidget(Context context, ArrayList<CalendarEvent> events, WidgetConfig config) {
        if (events == null) {
            events = loadEvents(context);
        }
        Bitmap bitmap = Bitmap.createBitmap(1087, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = preparePaint(context, canvas, 1087, 512, 2, config);
        Calendar now = Calendar.getInstance();
        int other = getOtherColor(context, config);

        paint.setColor(other);
        paint.setTextSize(46);
        canvas.drawText(WidgetUtils.getFullWeekdayName(now.get(Calendar.DAY_OF_WEEK), context), 50, 100, paint);
        paint.setTextSize(150);
        canvas.drawText(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), 45, 240, paint);
        drawEventList(context, canvas, paint, upcomingEvents(events, now), other, 50, 290, 330, 2, 34);

        // The grid: a header with month and year, the weekday initials, then up to six weeks.
        float left = 400, colWidth = (1087 - left - 30) / 7f, rowHeight = 58;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(38);
        canvas.drawText(WidgetUtils.getShortMonthName(now.get(Calendar.MONTH), context) + " " + now.get(Calendar.YEAR),
                left + colWidth * 3.5f, 70, paint);
        int firstDay = now.getFirstDayOfWeek();
        paint.setTextSize(28);
        for (int i = 0; i < 7; i++) {
            // Calendar weekdays run 1 (Sunday) to 7. With Monday (2) as first day, i = 6 gives (1
            // + 6) % 7 + 1 = 1, Sunday.
            int dow = (firstDay - 1 + i) % 7 + 1;
            canvas.drawText(WidgetUtils.getShortWeekdayName(dow, context), left + colWidth * (i + 0.5f), 125, paint);
        }
        Calendar day = startOfDay(now.getTimeInMillis());
        day.set(Calendar.DAY_OF_MONTH, 1);
        // The +7 keeps the value non-negative. If the 1st is a Wednesday (4) and weeks start
        // Monday (2), it is column (4 - 2 + 7) % 7 = 2.
        int column = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        int row = 0;
        int month = day.get(Calendar.MONTH);
        paint.setTextSize(32);
        // Six rows at most. The last baseline is 175 + 5 * 58 = 465, which stays inside 512.
        while (day.get(Calendar.MONTH) == month) {
            float cx = left + colWidth * (column + 0.5f);
            float cy = 175 + row * rowHeight;
            // Comparing only the day of month is enough because day never leaves now's month
            // inside this loop.
            boolean isToday = day.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
            if (isToday) {
                paint.setColor(getTodayColor(context, config));
                // The disc is centred 11 px above the baseline so it sits around the 32 px digits.
                canvas.drawCircle(cx, cy - 11, 26, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(other);
            }
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy, paint);
            // The dot takes the colour just set for the digits. It is checked against the full
            // list, so past days also get a dot, and today's disc gets none.
            if (!isToday && !eventsOfDay(events, day).isEmpty()) {
                canvas.drawCircle(cx, cy + 14, 4, paint);
            }
            // Adding a day past the month's end changes MONTH, which ends the loop.
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (++column == 7) {
                column = 0;
                row++;
            }
        }
        return roundCorners(bitmap, paint);
    }

    /**
     * Size 3: the date at the top (weekday in the today colour), then today's and the coming
     * events, each with a bar in its own colour, its title and its time.
     */
    public static Bitmap renderDateWidget(Context context, ArrayList<CalendarEvent> events, WidgetConfig config) {
        if (events == null) {
            events = loadEvents(context);
        }
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = preparePaint(context, canvas, 800, 800, 3, config);
        Calendar now = Calendar.getInstance();
        int other = getOtherColor(context, config);

        paint.setColor(getTodayColor(context, config));
        paint.setTextSize(56);
        canvas.drawText(WidgetUtils.getFullWeekdayName(now.get(Calendar.DAY_OF_WEEK), context), 60, 110, paint);
        paint.setColor(other);
        paint.setTextSize(170);
        String dayText = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        canvas.drawText(dayText, 55, 270, paint);
        // measureText runs while the size is still 170, so the month starts 40 px after the day
        // number as drawn.
        float monthX = 55 + paint.measureText(dayText) + 40;
        paint.setTextSize(50);
        canvas.drawText(WidgetUtils.getShortMonthName(now.get(Calendar.MONTH), context) + " " + now.get(Calendar.YEAR),
                monthX, 270, paint);
        ArrayList<CalendarEvent> upcoming = upcomingEvents(events, now);
        if (upcoming.isEmpty()) {
            paint.setTextSize(40);
            canvas.drawText(context.getString(R.string.no_event), 60, 420, paint);
        } else {
            // Four rows of 42 * 2.7 = 113.4 px starting at y 340; the last bar ends near y 778.
            drawEventList(context, canvas, paint, upcoming, other, 60, 340, 680, 4, 42);
        }
        return roundCorners(bitmap, paint);
    }

    /**
     * Up to maxRows events from the top y, each row a colour bar, the title and the start (the date
     * for an event on another day, "all day" for an all-day event of today).
     */
    private static void drawEventList(Context context, Canvas canvas, Paint paint, ArrayList<CalendarEvent> events, int textColor,
                                      float x, float top, float width, int maxRows, float textSize) {
        paint.setTextAlign(Paint.Align.LEFT);
        // A row is 2.7 text heights tall; for text size 34 that is 91.8 px. The bar is 16 px
        // shorter than the row, leaving a gap.
        float rowHeight = textSize * 2.7f;
        // Taken once so that every row is compared against the same midnight.
        Calendar today = startOfDay(System.currentTimeMillis());
        for (int i = 0; i < events.size() && i < maxRows; i++) {
            CalendarEvent event = events.get(i);
            float y = top + i * rowHeight;
            // A display colour of 0 falls back to the text colour.
            paint.setColor(event.getColor() == 0 ? textColor : event.getColor());
            canvas.drawRoundRect(x, y, x + 10, y + rowHeight - 16, 5, 5, paint);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // The title starts 30 px right of the bar, so it gets 30 px less width.
            canvas.drawText(ellipsize(event.getTitle(), paint, width - 30), x + 30, y + textSize, paint);
            paint.setTextSize(textSize * 0.75f);
            // setAlpha must come after setColor, because setColor replaces the alpha.
            paint.setAlpha(160);
            canvas.drawText(formatStart(context, event, today), x + 30, y + textSize * 2, paint);
            paint.setAlpha(255);
        }
    }

    private static String ellipsize(String text, Paint paint, float width) {
        // A null title becomes empty. The TextPaint copy measures with the current size and
        // typeface without changing paint.
        return TextUtils.ellipsize(text == null ? "" : text, new TextPaint(paint), width, TextUtils.TruncateAt.END).toString();
    }

    private static String formatStart(Context context, CalendarEvent event, Calendar today) {
        Calendar start = eventDay(event, event.getStartDate());
        // An event that began before today but is still running also counts as today's and shows
        // only its hour or "all day".
        boolean isToday = start.getTimeInMillis() <= today.getTimeInMillis();
        // dd/MM; Calendar months are 0-based, hence the +1.
        String date = WidgetUtils.padTwoDigits(start.get(Calendar.DAY_OF_MONTH)) + "/"
                + WidgetUtils.padTwoDigits(start.get(Calendar.MONTH) + 1);
        if (event.getAllDay() == 1) {
            return isToday ? context.getString(R.string.all_day) : date;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(event.getStartDate());
        String hour = WidgetUtils.padTwoDigits(time.get(Calendar.HOUR_OF_DAY)) + ":"
                + WidgetUtils.padTwoDigits(time.get(Calendar.MINUTE));
        return isToday ? hour : date + "  " + hour;
    }

    /**
     * Events not yet over (an all-day event counts until the end of its last day), in start order.
     */
    private static ArrayList<CalendarEvent> upcomingEvents(ArrayList<CalendarEvent> events, Calendar now) {
        ArrayList<CalendarEvent> list = new ArrayList<>();
        for (CalendarEvent event : events) {
            // Events already started but not yet over stay in the list.
            if (eventEnd(event) > now.getTimeInMillis()) {
                list.add(event);
            }
        }
        // List.sort is stable, so events with the same start keep the provider's order.
        list.sort((a, b) -> Long.compare(a.getStartDate(), b.getStartDate()));
        return list;
    }

    /**
     * Events that touch the given local day.
     */
    private static ArrayList<CalendarEvent> eventsOfDay(ArrayList<CalendarEvent> events, Calendar day) {
        long dayStart = startOfDay(day.getTimeInMillis()).getTimeInMillis();
        long dayEnd = dayStart + 86400000L;
        ArrayList<CalendarEvent> list = new ArrayList<>();
        for (CalendarEvent event : events) {
            // Overlap test: the event starts before the day ends and ends after it starts.
            if (eventDay(event, event.getStartDate()).getTimeInMillis() < dayEnd && eventEnd(event) > dayStart) {
                list.add(event);
            }
        }
        return list;
    }

    /**
     * The end of an all-day event is the local midnight after its last day; a timed event without
     * length lasts one millisecond.
     */
    private static long eventEnd(CalendarEvent event) {
        if (event.getAllDay() == 1) {
            // The stored end of an all-day event is the UTC midnight after its last day, so 1 ms
            // is taken off to land on that last day. A one-day event on 5 June ends 6 June 00:00
            // UTC; minus 1 ms is 5 June, giving local 6 June 00:00.
            return eventDay(event, event.getEndDate() - 1).getTimeInMillis() + 86400000L;
        }
        // Zero-length events still overlap the day they start in.
        return Math.max(event.getEndDate(), event.getStartDate() + 1);
    }

    /**
     * The local midnight of the day a time falls on. All-day events are stored at UTC midnight, so
     * their date is read in UTC.
     */
    private static Calendar eventDay(CalendarEvent event, long time) {
        if (event.getAllDay() != 1) {
            return startOfDay(time);
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time);
        Calendar local = Calendar.getInstance();
        // clear() drops the time fields so that set(year, month, day) yields 00:00:00.000 local
        // time.
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local;
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static int getTodayColor(Context context, WidgetConfig config) {
        return config == null ? DEFAULT_TODAY : config.getColor(context.getString(R.string.today), DEFAULT_TODAY);
    }

    private static int getOtherColor(Context context, WidgetConfig config) {
        return config == null ? DEFAULT_OTHER : config.getColor(context.getString(R.string.other), DEFAULT_OTHER);
    }

    /**
     * Draws the background and returns a paint holding the chosen font. A cropped image is used
     * when its name carries bg_color plus this size; a stored colour of -1 with gradient colours
     * set means the gradient the bg_color tab chose; no config means white.
     */
    private static Paint preparePaint(Context context, Canvas canvas, int width, int height, int size, WidgetConfig config) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bgImage = null;
        // An image cropped for another size (its name lacks bg_color plus this size) is ignored.
        if (config != null && config.getBgImage() != null && !config.getBgImage().isEmpty()
                && config.getBgImage().contains(context.getString(R.string.bg_color) + size)) {
            // decodeFile returns null for an unreadable file, which falls through to the colour
            // branches.
            bgImage = BitmapFactory.decodeFile(config.getBgImage());
        }
        int bg = config == null ? Color.WHITE : config.getColor(context.getString(R.string.bg_color), Color.WHITE);
        if (bgImage != null) {
            // A null source rect scales the whole image to fill the canvas.
            canvas.drawBitmap(bgImage, null, new Rect(0, 0, width, height), null);
        } else if (config != null && bg == -1 && (config.getColorBgTop() != 0 || config.getColorBgCenter() != 0 || config.getColorBgBottom() != 0)) {
            WidgetUtils.drawThemeBackground(canvas, width, height, config, paint);
        } else {
            canvas.drawColor(bg);
        }
        if (config != null && config.getFont() != null && !config.getFont().isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + config.getFont()));
        }
        return paint;
    }

    /**
     * Cuts the corners to transparent with a DST_IN rounded-rect mask, like the other widgets.
     */
    private static Bitmap roundCorners(Bitmap bitmap, Paint paint) {
        // Only alpha matters to the mask, so ARGB_4444 is enough.
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(mask);
        // Opaque black makes the round rect fully opaque in the mask. This also changes the
        // caller's paint colour.
        paint.setColor(Color.BLACK);
        maskCanvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), 60, 60, paint);
        // DST_IN keeps the image only where the mask is opaque, so the corners outside the round
        // rect turn transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(bitmap).drawBitmap(mask, 0, 0, paint);
        // Cleared so the xfermode does not stay on the shared paint.
        paint.setXfermode(null);
        return bitmap;
    }
}
