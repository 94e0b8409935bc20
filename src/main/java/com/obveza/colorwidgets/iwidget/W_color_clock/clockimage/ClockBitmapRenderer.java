/*
 * Turns a WidgetConfig into a clock bitmap with rounded corners. render sizes the canvas, paints
 * either a cropped image made for this size or the theme background, then reads the time in the
 * chosen zone. It builds the time, AM/PM, weekday and date strings once and hands them to the
 * branch for the chosen style. Every branch places its text through drawFitted, which shrinks a
 * string to fit a width; style 7 hands its layout to drawWeather. A DST_IN mask cuts the corners
 * last, and createColorSchemes supplies gradient presets on its own.
 */
package com.obveza.colorwidgets.iwidget.W_color_clock.clockimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.W_weather.data.WeatherImages;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Draws the colour clock: size 1 is 512x512, size 2 800x377, size 3 800x800. The time is read in
 * the time zone of the config's city (the device zone when none is set) and follows the 12h/24h
 * setting; the text is drawn in the config's text colour, the time in its font and the date in
 * its day font. Style 7 also shows the stored weather.
 */
public class ClockBitmapRenderer {

    /**
     * A new list on each call, so callers may shuffle it. A centre colour of -1 gives a two-stop
     * gradient.
     */
    public static ArrayList<ColorStyle> createColorSchemes() {
        // Each row holds the top, centre and bottom colours; an empty middle entry marks a scheme
        // with no centre stop.
        String[][] schemes = {
                {"#ff5f6d", "#ff8a5c", "#ffc371"}, {"#2193b0", "", "#6dd5ed"},
                {"#cc2b5e", "", "#753a88"}, {"#ee9ca7", "", "#ffa4a4"},
                {"#42275a", "", "#734b6d"}, {"#de6262", "", "#ffb88c"},
                {"#06beb6", "", "#48b1bf"}, {"#eb3349", "", "#f45c43"},
                {"#dd5e89", "", "#f7bb97"}, {"#56ab2f", "", "#a8e063"},
                {"#614385", "", "#516395"}, {"#e65c00", "", "#f9d423"},
                {"#1d2b64", "#4b5d8c", "#8d9fc6"}, {"#0f2027", "#203a43", "#2c5364"},
                {"#fc466b", "", "#3f5efb"}
        };
        ArrayList<ColorStyle> list = new ArrayList<>();
        for (String[] scheme : schemes) {
            // The empty middle entry becomes -1 here, for example {"#2193b0", "", "#6dd5ed"} gives
            // a ColorStyle with centre -1.
            int center = scheme[1].isEmpty() ? -1 : Color.parseColor(scheme[1]);
            list.add(new ColorStyle(Color.parseColor(scheme[0]), center, Color.parseColor(scheme[2])));
        }
        return list;
    }

    /**
     * Draws with the style stored in the config; the same as the three-argument render.
     */
    public static Bitmap renderDefault(Context context, int size, WidgetConfig config) {
        return render(context, size, config.getClockStyle(), config);
    }

    public static Bitmap render(Context context, int size, WidgetConfig config) {
        return render(context, size, config.getClockStyle(), config);
    }

    /**
     * The style argument replaces the config's stored style; the two other entry points pass
     * config.getClockStyle().
     */
    public static Bitmap render(Context context, int size, int style, WidgetConfig config) {
        // Size 1 gives 512x512 and size 2 gives 800x377; any other value, 3 included, gives
        // 800x800.
        int w = size == 1 ? 512 : 800;
        int h = size == 2 ? 377 : w;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A stored background is used only when it was cropped for this size (its name holds the
        // bg_color text followed by the size).
        Bitmap background = null;
        String bgImage = config.getBgImage();
        // For size 2 the file name must contain the bg_color string followed by "2", so an image
        // cropped for another size is passed over.
        if (bgImage != null && !bgImage.isEmpty() && bgImage.contains(context.getString(R.string.bg_color) + size)) {
            background = BitmapFactory.decodeFile(bgImage);
        }
        // decodeFile returns null for a file it cannot read, so that case also falls back to the
        // theme background.
        if (background == null) {
            WidgetUtils.drawThemeBackground(canvas, w, h, config, paint);
        } else {
            canvas.drawBitmap(background, null, new Rect(0, 0, w, h), null);
        }

        Calendar calendar = Calendar.getInstance();
        City city = config.getClockItem();
        if (city != null) {
            // The city name serves as a time zone ID; TimeZone.getTimeZone gives GMT for an ID it
            // does not know.
            calendar.setTimeZone(TimeZone.getTimeZone(city.name));
        }
        boolean hour24 = AppPrefs.getTimeFormat24h(context);
        String time = formatTime(calendar, hour24);
        // In 24h mode amPm is empty, so joins such as weekday + " " + amPm end in a space; the
        // default style trims it.
        String amPm = hour24 ? "" : (calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        String timeFull = hour24 ? time : time + " " + amPm;
        String weekday = WidgetUtils.getFullWeekdayName(calendar.get(Calendar.DAY_OF_WEEK), context);
        String date = WidgetUtils.getShortMonthName(calendar.get(Calendar.MONTH), context) + " " + calendar.get(Calendar.DAY_OF_MONTH);

        Paint timePaint = textPaint(context, config.getFont(), config.getColorText());
        Paint dayPaint = textPaint(context, config.getFontTvDay(), config.getColorText());
        float cx = w / 2f;
        // Sizes and margins are in hundredths of the shorter side: unit is 5.12 for size 1, 3.77
        // for size 2 and 8 for size 3.
        float unit = Math.min(w, h) / 100f;

        switch (style) {
            case 1:
                // left aligned: weekday, time, date
                timePaint.setTextAlign(Paint.Align.LEFT);
                dayPaint.setTextAlign(Paint.Align.LEFT);
                drawFitted(canvas, dayPaint, weekday, 8 * unit, h * 0.25f, w * 0.8f, 12 * unit);
                drawFitted(canvas, timePaint, timeFull, 8 * unit, h * 0.62f, w * 0.84f, 34 * unit);
                drawFitted(canvas, dayPaint, date, 8 * unit, h * 0.85f, w * 0.8f, 12 * unit);
                break;
            case 2: {
                // hours above minutes
                String[] parts = time.split(":");
                float timeSize = (size == 2 ? 44 : 40) * unit;
                if (size == 2) {
                    drawFitted(canvas, timePaint, parts[0], w * 0.3f, h * 0.48f, w * 0.5f, timeSize);
                    drawFitted(canvas, timePaint, parts[1], w * 0.3f, h * 0.92f, w * 0.5f, timeSize);
                    drawFitted(canvas, dayPaint, weekday, w * 0.72f, h * 0.45f, w * 0.5f, 13 * unit);
                    drawFitted(canvas, dayPaint, date + " " + amPm, w * 0.72f, h * 0.7f, w * 0.5f, 13 * unit);
                } else {
                    drawFitted(canvas, timePaint, parts[0], cx, h * 0.42f, w * 0.8f, timeSize);
                    drawFitted(canvas, timePaint, parts[1], cx, h * 0.8f, w * 0.8f, timeSize);
                    drawFitted(canvas, dayPaint, weekday + " " + amPm, cx, h * 0.94f, w * 0.8f, 9 * unit);
                }
                break;
            }
            case 3: {
                // time inside a ring
                float ringX = size == 2 ? h / 2f + 10 * unit : cx;
                float radius = Math.min(w, h) * 0.42f;
                Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
                ring.setStyle(Paint.Style.STROKE);
                ring.setStrokeWidth(3 * unit);
                ring.setColor(config.getColorText());
                canvas.drawCircle(ringX, h / 2f, radius, ring);
                drawFitted(canvas, timePaint, time, ringX, h * 0.56f, radius * 1.6f, 26 * unit);
                if (size == 2) {
                    dayPaint.setTextAlign(Paint.Align.LEFT);
                    drawFitted(canvas, dayPaint, weekday + " " + amPm, h + 14 * unit, h * 0.45f, w - h - 20 * unit, 14 * unit);
                    drawFitted(canvas, dayPaint, date, h + 14 * unit, h * 0.7f, w - h - 20 * unit, 14 * unit);
                } else {
                    // On the square sizes only one short line fits under the time: AM/PM in 12h
                    // mode, the date in 24h mode.
                    drawFitted(canvas, dayPaint, amPm.isEmpty() ? date : amPm, ringX, h * 0.72f, radius, 9 * unit);
                }
                break;
            }
            case 4:
                // the day of the month large, the time below
                drawFitted(canvas, timePaint, "" + calendar.get(Calendar.DAY_OF_MONTH), cx, h * 0.52f, w * 0.8f, 40 * unit);
                drawFitted(canvas, dayPaint, weekday + ", " + date, cx, h * 0.7f, w * 0.85f, 11 * unit);
                drawFitted(canvas, timePaint, timeFull, cx, h * 0.9f, w * 0.85f, 14 * unit);
                break;
            case 5: {
                // the city and its offset from GMT
                String place = city == null ? TimeZone.getDefault().getID() : city.name;
                // Keeps the last segment of the zone ID with underscores turned into spaces, so
                // "America/New_York" is shown as "New York".
                place = place.substring(place.lastIndexOf('/') + 1).replace('_', ' ');
                // The offset in minutes at the shown moment, daylight saving included. For +330
                // the label is "GMT+5:30"; for -210, offset/60 is -3 and offset%60 is -30, which
                // gives "GMT-3:30".
                int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 60000;
                String gmt = "GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset / 60)
                        + (offset % 60 == 0 ? "" : ":" + WidgetUtils.padTwoDigits(Math.abs(offset % 60)));
                drawFitted(canvas, dayPaint, place, cx, h * 0.25f, w * 0.85f, 14 * unit);
                drawFitted(canvas, timePaint, timeFull, cx, h * 0.62f, w * 0.85f, 32 * unit);
                drawFitted(canvas, dayPaint, gmt + "  " + date, cx, h * 0.86f, w * 0.85f, 10 * unit);
                break;
            }
            case 6: {
                // the time on a darker panel
                Paint panel = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Black at alpha 70 darkens the background behind the time without hiding it.
                panel.setColor(Color.argb(70, 0, 0, 0));
                canvas.drawRoundRect(new RectF(8 * unit, h * 0.15f, w - 8 * unit, h * 0.65f), 8 * unit, 8 * unit, panel);
                drawFitted(canvas, timePaint, timeFull, cx, h * 0.53f, w * 0.8f, 30 * unit);
                drawFitted(canvas, dayPaint, weekday + ", " + date, cx, h * 0.85f, w * 0.85f, 12 * unit);
                break;
            }
            case 7:
                drawWeather(context, canvas, timePaint, dayPaint, w, h, unit, timeFull, weekday + ", " + date);
                break;
            default:
                // 0 and any other value: centred time over the date
                drawFitted(canvas, timePaint, time, cx, h * 0.58f, w * 0.85f, 34 * unit);
                drawFitted(canvas, dayPaint, (weekday + ", " + date + " " + amPm).trim(), cx, h * 0.82f, w * 0.85f, 11 * unit);
                break;
        }

        // round corners
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(mask);
        // The paint was handed to drawThemeBackground, so its alpha is reset to full; an opaque
        // mask lets DST_IN keep the pixels inside the rounded rectangle unchanged.
        paint.setAlpha(255);
        // The radius is 60 at the 512-pixel size and scales with the shorter side: 44.2 for size 2
        // and 93.75 for size 3.
        float corner = 60f * Math.min(w, h) / 512;
        maskCanvas.drawRoundRect(0, 0, w, h, corner, corner, paint);
        // DST_IN keeps the bitmap only where the mask is opaque, so the pixels outside the rounded
        // rectangle become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return bitmap;
    }

    /**
     * "HH:mm" at 24h; "h:mm" at 12h (the AM/PM marker is drawn apart).
     */
    private static String formatTime(Calendar calendar, boolean hour24) {
        // HOUR runs from 0 to 11, so noon and midnight read 0 and are shown as 12; the 24h hour is
        // padded to two digits.
        int hour = hour24 ? calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR);
        String hourText = hour24 ? WidgetUtils.padTwoDigits(hour) : "" + (hour == 0 ? 12 : hour);
        return hourText + ":" + WidgetUtils.padTwoDigits(calendar.get(Calendar.MINUTE));
    }

    private static void drawWeather(Context context, Canvas canvas, Paint timePaint, Paint dayPaint, int w, int h, float unit, String time, String date) {
        WeatherResponse weather = AppPrefs.loadWeatherData(context);
        // With no stored weather the placeholders stay: "--" as the temperature and an empty
        // description, which drawFitted skips.
        String temp = "--";
        String description = "";
        Bitmap icon = null;
        if (weather != null && weather.getCurrent() != null) {
            temp = WeatherImages.formatTemperature(context, weather.getCurrent().getCurrentTemp());
            if (weather.getCurrent().getConditions() != null && weather.getCurrent().getConditions().size() > 0) {
                description = weather.getCurrent().getConditions().get(0).getDescription();
                // The icon is the asset named after the first condition's icon code under
                // weather/.
                icon = WidgetUtils.loadAssetBitmap(context, "weather/" + weather.getCurrent().getConditions().get(0).getIcon() + ".png");
            }
        }
        timePaint.setTextAlign(Paint.Align.LEFT);
        dayPaint.setTextAlign(Paint.Align.LEFT);
        float left = 8 * unit;
        drawFitted(canvas, timePaint, time, left, h * 0.38f, w * 0.84f, 26 * unit);
        drawFitted(canvas, dayPaint, date, left, h * 0.55f, w * 0.84f, 9 * unit);
        float iconSize = 18 * unit;
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(left, h * 0.88f - iconSize, left + iconSize, h * 0.88f), null);
        }
        float x = left + iconSize + 3 * unit;
        drawFitted(canvas, timePaint, temp, x, h * 0.88f, w * 0.3f, 18 * unit);
        // measureText uses the size drawFitted left on timePaint, which may have been shrunk, so
        // the description starts just after the temperature as drawn.
        x += timePaint.measureText(temp) + 3 * unit;
        // The description gets the width that is left up to the right margin of 8 units.
        drawFitted(canvas, dayPaint, description, x, h * 0.86f, w - 8 * unit - x, 9 * unit);
    }

    private static Paint textPaint(Context context, String font, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        if (font != null && !font.isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
        }
        return paint;
    }

    /**
     * Draws text at the given size, shrunk to fit maxWidth.
     */
    private static void drawFitted(Canvas canvas, Paint paint, String text, float x, float y, float maxWidth, float textSize) {
        // Null or empty text draws nothing, for example the description when there is no weather
        // data.
        if (text == null || text.isEmpty()) {
            return;
        }
        paint.setTextSize(textSize);
        float width = paint.measureText(text);
        // Text width grows in step with text size, so scaling the size by maxWidth / width makes
        // it fit: 500 pixels wide at size 100 with a 400 limit gives size 80. The paint keeps the
        // final size after the call.
        if (width > maxWidth) {
            paint.setTextSize(textSize * maxWidth / width);
        }
        canvas.drawText(text, x, y, paint);
    }
}
