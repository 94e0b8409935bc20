/*
 * Draws an analog clock face into an 800 by 800 bitmap for one of 15 styles. render reads the
 * time, paints a background unless the style paints its own, dispatches to a style painter that
 * ends with drawHands, then cuts the result to a circle or rounded square. All coordinates are
 * fixed for that size, with the center at 400,400. A single Paint is shared through the whole
 * call, so each painter sets what it needs and clears any shader before the hands are drawn.
 */
package com.obveza.colorwidgets.iwidget.W_analog_clock.clockimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockFaceRenderer {
    public static Bitmap render(Context context, int style, WidgetConfig settings) {
        // With no city set, the device's default zone is used and there is no zone label, so style
        // 5 then shows only the day and weekday.
        City tzItem = settings.getClockItem();

        Bitmap bitmap;
        String zoneLabel = null;
        Calendar calendar = Calendar.getInstance();
        if (tzItem != null) {
            zoneLabel = tzItem.alpha3Code;
            // TimeZone.getTimeZone falls back to GMT when the stored name is not a known zone ID.
            calendar.setTimeZone(TimeZone.getTimeZone(tzItem.name));
        }

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        String dateStr = WidgetUtils.getCamelWeekdayName(calendar.get(Calendar.DAY_OF_WEEK), context);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        final int W = 800;
        final int H = 800;

        bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        Bitmap bgImageBitmap = null;
        Canvas canvas = new Canvas(bitmap);

        // These styles cover the face themselves, so the shared background step is skipped;
        // anything they leave transparent stays transparent.
        boolean whiteBg = style == 7 || style == 8 || style == 9 || style == 11 || style == 13 || style == 14;

        // Render background:
        if (!whiteBg) {
            // An image is used only when its path contains the background-color tab's string
            // followed by 1. Otherwise, or when decoding returns null, the theme background from
            // WidgetUtils is drawn.
            if (settings.getBgImage() != null && !settings.getBgImage().isEmpty() && settings.getBgImage().contains(context.getString(R.string.bg_color) + "1")) {
                bgImageBitmap = BitmapFactory.decodeFile(settings.getBgImage());
            }
            if (bgImageBitmap == null) {
                WidgetUtils.drawThemeBackground(canvas, W, H, settings, paint);
            } else {
                canvas.drawBitmap(bgImageBitmap, null, new Rect(0, 0, W, H), null);
            }
        }

        // An index outside 0 to 14 matches no case and leaves only the background under the mask.
        switch (style) {
            case 0:
                drawTicks(canvas, paint, hours, minutes, settings);
                break;
            case 1:
                drawSmallTicks(canvas, paint, hours, minutes, settings);
                break;
            case 2:
                drawDayInfo(context, canvas, paint, day, dateStr, settings);
                drawTicks(canvas, paint, hours, minutes, settings);
                break;
            case 3:
                drawDayInfo(context, canvas, paint, day, dateStr, settings);
                drawSmallTicks(canvas, paint, hours, minutes, settings);
                break;
            case 4:
                drawNumerals(context, canvas, paint, hours, minutes, settings);
                break;
            case 5:
                drawDualInfo(context, canvas, paint, day, dateStr, zoneLabel, settings);
                drawNumerals(context, canvas, paint, hours, minutes, settings);
                break;
            case 6:
                drawQuarterNumerals(context, canvas, paint, hours, minutes, settings);
                break;
            case 7:
                drawColorStripes(canvas, paint, hours, minutes);
                break;
            case 8:
                drawHorizontalStripes(canvas, paint, hours, minutes);
                break;
            case 9:
                drawSweepRing(canvas, paint, hours, minutes);
                break;
            case 10:
                drawHands(canvas, paint, hours, minutes);
                break;
            case 11:
                drawSweepFace(canvas, paint, hours, minutes, settings.getColorBgTop());
                break;
            case 12:
                drawDateGradient(context, canvas, paint, hours, minutes, day);
                break;
            case 13:
                drawRadialFace(canvas, paint, hours, minutes, settings.getColorBgTop());
                break;
            case 14:
                drawDotRing(canvas, paint, hours, minutes, settings.getColorBgTop());
                break;
        }

        // Mask: rounded square or circle
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(mask);
        paint.setAlpha(255);
        // Watch UI id 0 gives a square with a 93 px corner radius; any other value gives a circle
        // touching all four edges.
        if (settings.getWatchUiId() == 0) {
            maskCanvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), 93, 93, paint);
        } else {
            maskCanvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2f, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        return bitmap;
    }

    public static Bitmap renderDefault(Context context, WidgetConfig settings) {
        return render(context, settings.getClockStyle(), settings);
    }

    /**
     * Draws 60 ticks, rotating the canvas 6 degrees about the center after each one so that tick i
     * sits at i * 6 degrees. Every fifth tick is an hour mark from y 40 to 80 at width 15; the
     * rest run from 40 to 60 at width 8. save and restore undo the full turn before the hands are
     * drawn.
     */
    public static void drawTicks(Canvas canvas, Paint paint, int hours, int minutes, WidgetConfig settings) {
        float ts;
        paint.setColor(settings.getColorText());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        for (int i = 0; i < 60; i++) {
            if (i % 5 == 0) {
                ts = 80;
                paint.setStrokeWidth(15);
            } else {
                ts = 60;
                paint.setStrokeWidth(8);
            }
            canvas.drawLine(400, 40, 400, ts, paint);
            canvas.rotate(6f, canvas.getWidth() / 2, canvas.getHeight() / 2);
        }
        canvas.restore();

        drawHands(canvas, paint, hours, minutes);
    }

    public static void drawNumerals(Context context, Canvas canvas, Paint paint, int hours, int minutes, WidgetConfig settings) {
        paint.setColor(settings.getColorText());
        paint.setTextAlign(Paint.Align.CENTER); // Align the text    
        paint.setTextSize(80);
        if (settings.getFont() != null) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + settings.getFont()));
        }
        canvas.save();
        Rect rect = new Rect();
        String st;
        for (int i = 1; i < 13; i++) {
            st = "" + i;
            // The rotation accumulates, so numeral i sits at 30 * i degrees from 12 o'clock.
            canvas.rotate(30f, canvas.getWidth() / 2, canvas.getHeight() / 2);
            paint.getTextBounds(st, 0, st.length(), rect);
            // Counter-rotating by 30 * i about the text's own middle keeps each numeral upright.
            // That middle lies half a text height below y 40, because the baseline is one text
            // height below 40. Rotating back restores the frame for the next step.
            canvas.rotate(-30f * i, 400, rect.height() / 2 + 40);
            canvas.drawText(st, 400, rect.height() + 40, paint);
            canvas.rotate(30f * i, 400, rect.height() / 2 + 40);

        }
        canvas.restore();
        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * Puts the day of month right of center at x 600 and the weekday above center at y 240, in the
     * chosen font and in the 'other' color, which is white when none is stored.
     */
    private static void drawDayInfo(Context context, Canvas canvas, Paint paint, int day, String date, WidgetConfig settings) {
        if (settings.getFont() != null) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + settings.getFont()));
        }

        paint.setColor(settings.getColor(context.getString(R.string.other), Color.WHITE));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(65);
        canvas.drawText("" + day, 600, 400 + 15, paint);
        canvas.drawText(date, 400, 400 - 160, paint);
    }

    /**
     * Works like drawDayInfo but moves the weekday left of center to x 200, freeing the top slot
     * for the zone label, which is drawn only when a city is set.
     */
    private static void drawDualInfo(Context context, Canvas canvas, Paint paint, int day, String date, String zoneLabel, WidgetConfig settings) {
        if (settings.getFont() != null) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + settings.getFont()));
        }

        paint.setColor(settings.getColor(context.getString(R.string.other), Color.WHITE));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(65);
        canvas.drawText("" + day, 600, 400 + 15, paint);
        canvas.drawText(date, 200, 400 + 15, paint);
        if (zoneLabel != null) {
            canvas.drawText(zoneLabel, 400, 400 - 160, paint);
        }
    }

    /**
     * Measures the text at size 100, then scales that size so the text fills 95 percent of the
     * bounds along its tighter axis. For example, 800 by 800 bounds and text measured at 110 by 72
     * give scales of about 6.9 and 10.6, so the final size is about 690. The glyphs are colored by
     * whatever shader the paint already carries.
     */
    private static void drawFittedText(Context context, Canvas canvas, Paint paint, String text, Rect bounds) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/LeoRoundedPro-Extrabold.otf");
        paint.setTypeface(font);

        float testTextSize = 100f;
        paint.setTextSize(testTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        float widthScale = (bounds.width() * 0.95f) / textBounds.width();
        float heightScale = (bounds.height() * 0.95f) / textBounds.height();
        float scale = Math.min(widthScale, heightScale);

        float finalTextSize = testTextSize * scale;
        paint.setTextSize(finalTextSize);

        paint.getTextBounds(text, 0, text.length(), textBounds);
        float x = bounds.exactCenterX();
        // Half the text height is added to 400, the canvas center, not the bounds center.
        float y = (400 + textBounds.height() / 2);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Each rectangle runs from i * 800 / 6 to the right edge and covers the earlier ones from
     * there on, leaving six equal vertical bands of about 133 px in array order.
     */
    public static void drawColorStripes(Canvas canvas, Paint paint, int hours, int minutes) {

        int[] colors = new int[6];
        colors[0] = Color.parseColor("#dc456f");
        colors[1] = Color.parseColor("#e89353");
        colors[2] = Color.parseColor("#e0d15f");
        colors[3] = Color.parseColor("#86d59b");
        colors[4] = Color.parseColor("#0267e3");
        colors[5] = Color.parseColor("#6517e7");

        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * 800f / colors.length, 0, 800, 800, paint);
        }

        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * A white base color is replaced by a fixed fallback, and color2 is the same color at alpha
     * 150 of 255.
     */
    public static void drawSweepFace(Canvas canvas, Paint paint, int hours, int minutes, int color) {

        int color1 = color == Color.WHITE ? Color.parseColor("#249CEC") : color;
        int color2 = Color.argb(150, Color.red(color1), Color.green(color1), Color.blue(color1));

        float x = 400;
        float y = 400;

        int[] colors = new int[]{color1, color2, color2, color1, color2};
        // The repeated 0.5 stop makes a hard edge halfway round, where color2 jumps back to
        // color1.
        float[] pos = new float[]{0, 0.25f, 0.5f, 0.5f, 0.75f};

        SweepGradient sweepGradient = new SweepGradient(x, y, colors, pos);

        // White is painted first so the translucent parts blend over white instead of staying
        // see-through.
        canvas.drawColor(Color.WHITE);
        paint.setShader(sweepGradient);
        canvas.save();
        // SweepGradient starts at 3 o'clock while minute angles count from 12, so subtracting 90
        // aligns the gradient's start with the minute hand; at 15 minutes the rotation is 0.
        canvas.rotate(minutes * 6 - 90, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawPaint(paint);
        canvas.restore();
        paint.setShader(null);
        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * Draws only 12, 3, 6 and 9 at size 350. The 12 uses its measured height so its top sits about
     * 40 px below the edge, the 6 has its baseline 40 px above the bottom, and the 3 and 9 add
     * half their height to 400 to center them vertically at x 650 and x 150.
     */
    public static void drawQuarterNumerals(Context context, Canvas canvas, Paint paint, int hours, int minutes, WidgetConfig settings) {
        paint.setColor(settings.getColorText());
        paint.setTextAlign(Paint.Align.CENTER); // Align the text
        paint.setTextSize(350);
        if (settings.getFont() != null) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + settings.getFont()));
        }
        String st = "12";
        Rect rect = new Rect();
        paint.getTextBounds(st, 0, st.length(), rect);
        canvas.drawText(st, 400, rect.height() + 40, paint);

        st = "6";
        canvas.drawText(st, 400, 800 - 40, paint);

        st = "3";
        paint.getTextBounds(st, 0, st.length(), rect);
        canvas.drawText(st, 650, 400 + rect.height() / 2, paint);

        st = "9";
        paint.getTextBounds(st, 0, st.length(), rect);
        canvas.drawText(st, 150, 400 + rect.height() / 2, paint);
        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * Uses the same layering as drawColorStripes along y, giving six horizontal bands from top to
     * bottom.
     */
    public static void drawHorizontalStripes(Canvas canvas, Paint paint, int hours, int minutes) {

        int[] colors = new int[6];
        colors[0] = Color.parseColor("#dc456f");
        colors[1] = Color.parseColor("#e89353");
        colors[2] = Color.parseColor("#e0d15f");
        colors[3] = Color.parseColor("#86d59b");
        colors[4] = Color.parseColor("#0267e3");
        colors[5] = Color.parseColor("#6517e7");

        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(0, i * 800f / colors.length, 800, 800, paint);
        }

        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * Fades from the base color at the center to transparent at radius 400; CLAMP keeps the
     * corners beyond that radius transparent.
     */
    public static void drawRadialFace(Canvas canvas, Paint paint, int hours, int minutes, int color) {
        int color1 = color == Color.WHITE ? Color.parseColor("#dc456f") : color;
        RadialGradient radialGradient = new RadialGradient(400, 400, 400, new int[]{color1, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        canvas.drawPaint(paint);
        paint.setShader(null);
        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * Uses the same rotation loop as drawTicks but draws only the 12 hour marks.
     */
    public static void drawSmallTicks(Canvas canvas, Paint paint, int hours, int minutes, WidgetConfig settings) {

        paint.setColor(settings.getColorText());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        canvas.save();
        for (int i = 0; i < 60; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(400, 40, 400, 80, paint);
            }
            canvas.rotate(6f, canvas.getWidth() / 2, canvas.getHeight() / 2);
        }
        canvas.restore();

        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * The first color is repeated at the end so the sweep closes without a seam, and null
     * positions spread the stops evenly.
     */
    public static void drawSweepRing(Canvas canvas, Paint paint, int hours, int minutes) {
        int[] colors = new int[7];
        colors[0] = Color.parseColor("#dc456f");
        colors[1] = Color.parseColor("#e89353");
        colors[2] = Color.parseColor("#e0d15f");
        colors[3] = Color.parseColor("#86d59b");
        colors[4] = Color.parseColor("#0267e3");
        colors[5] = Color.parseColor("#6517e7");
        colors[6] = Color.parseColor("#dc456f");

        float x = 400;
        float y = 400;
        SweepGradient sweepGradient = new SweepGradient(x, y, colors, null);
        canvas.save();
        paint.setShader(sweepGradient);

        canvas.rotate(minutes * 6 - 90, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawPaint(paint);
        canvas.restore();
        paint.setShader(null);
        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * Draws eight circles of radius 200 centered 200 px above the center, so each one passes
     * through the center and touches the edge; at alpha 60 the overlaps look darker.
     */
    public static void drawDotRing(Canvas canvas, Paint paint, int hours, int minutes, int color) {
        paint.setColor(color == Color.WHITE ? Color.parseColor("#dc456f") : color);
        paint.setAlpha(60);
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        for (int i = 0; i < 8; i++) {
            // The rotations add up to 0, 45, 135, 270, 450, 675, 945 and 1260 degrees, which
            // modulo 360 land on each multiple of 45 exactly once.
            canvas.rotate(i * 45, 400, 400);
            canvas.drawCircle(400, 200, 200, paint);
        }

        canvas.restore();
        paint.setColor(255);

        drawHands(canvas, paint, hours, minutes);
    }

    /**
     * The diagonal gradient is set on the paint before drawFittedText, so the day number is filled
     * with it.
     */
    public static void drawDateGradient(Context context, Canvas canvas, Paint paint, int hours, int minutes, int day) {
        int[] colors = new int[6];
        colors[0] = Color.parseColor("#dc456f");
        colors[1] = Color.parseColor("#e89353");
        colors[2] = Color.parseColor("#e0d15f");
        colors[3] = Color.parseColor("#86d59b");
        colors[4] = Color.parseColor("#0267e3");
        colors[5] = Color.parseColor("#6517e7");

        LinearGradient linear = new LinearGradient(0, 0, 800, 800, colors, null, Shader.TileMode.REPEAT);
        paint.setShader(linear);

        Rect rect = new Rect(0, 0, 800, 800);
        drawFittedText(context, canvas, paint, "" + day, rect);

        paint.setShader(null);
        drawHands(canvas, paint, hours, minutes);
    }

    private static void drawHands(Canvas canvas, Paint paint, int hours, int minutes) {
        paint.setShadowLayer(10, 0, 0, Color.parseColor("#55000000"));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);
        canvas.save();
        // Both hands are always white with a shadow. Each is a line from the center to y 340 plus
        // a 22 px wide pill; the minute pill reaches y 80 and the hour pill y 180.
        canvas.rotate(minutes * 6, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawLine(400, 400, 400, 340, paint);
        RectF rect = new RectF(389, 80, 411, 340);
        canvas.drawRoundRect(rect, 11, 11, paint);

        // The canvas is still turned by the minute angle, so that angle is subtracted to leave
        // half a degree per minute since midnight. For example, 3:30 gives (180 + 30) / 2 = 105,
        // then 105 - 180 = -75, a net 105 degrees; 15:30 gives 465, one full turn more. Integer
        // division drops the half degree when the minute total is odd.
        canvas.rotate((hours * 60 + minutes) / 2 - minutes * 6, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawLine(400, 400, 400, 340, paint);
        canvas.drawRoundRect(new RectF(389, 180, 411, 340), 11, 11, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        // The shadow is cleared before the 25 px center cap, which leaves the cap and the later
        // mask step in render without a shadow.
        paint.clearShadowLayer();
        canvas.drawCircle(400, 400, 25, paint);
    }
}
