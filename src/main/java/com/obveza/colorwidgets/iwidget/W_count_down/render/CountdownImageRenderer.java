/*
 * Draws a countdown widget as a bitmap. renderCountdownImage picks the canvas size from the type,
 * paints either a decoded background file or the theme background, and calls drawLabels for the
 * title, icon divider and the Y, M, D, h, m figures. It then clips the corners with a rounded
 * mask. One Paint is passed through every helper, so its colour and typeface carry over between
 * calls, and each helper sets its own size and alignment. splitRemaining turns the target time
 * into the five figures that are drawn.
 */
package com.obveza.colorwidgets.iwidget.W_count_down.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.DrawableFactory;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.Calendar;

public class CountdownImageRenderer {

    public static Bitmap renderCountdownImage(Context context, int type, WidgetConfig config) {
        int widthCount = 800;
        int heightCount = 800;
        // Type 2 is a wide 800x377 image; every other type is an 800x800 square.
        if (type == 2) {
            heightCount = 377;
        }
        Bitmap bmCount = Bitmap.createBitmap(widthCount, heightCount, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bmCount);

        Bitmap lastBackground = null;
        if (config.getBgImage() != null && !config.getBgImage().isEmpty()) {
            // The file is used only when its path contains the bg_color string followed by this
            // type number, so an image saved for another type falls back to the theme background.
            if (config.getBgImage().contains(context.getString(R.string.bg_color) + type)) {
                lastBackground = BitmapFactory.decodeFile(config.getBgImage());
            }
        }
        if (lastBackground == null) {
            WidgetUtils.drawThemeBackground(canvas, widthCount, heightCount, config, paint);
        } else {
            // A null source rect draws the whole bitmap stretched to fill the canvas, whatever its
            // aspect ratio.
            canvas.drawBitmap(lastBackground, null, new Rect(0, 0, widthCount, heightCount), null);
        }

        drawLabels(context, canvas, paint, type, config);

        // round corner
        Bitmap outMask = Bitmap.createBitmap(bmCount.getWidth(), bmCount.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvasMask = new Canvas(outMask);
        // The mask is drawn with the text colour still set on the paint, so alpha is forced to
        // opaque, since DST_IN reads only the mask's alpha.
        paint.setAlpha(0xFF);

        int cornerXY = 60;
        if (type == 3) {
            canvasMask.drawRoundRect(0, 0, bmCount.getWidth(), bmCount.getHeight(), cornerXY, cornerXY, paint);
        } else {
            // The radius scales with height, using integer division: 60*800/512 gives 93 for the
            // square, and 60*377/512 gives 44 for type 2.
            cornerXY = 60 * bmCount.getHeight() / 512;
            canvasMask.drawRoundRect(0, 0, bmCount.getWidth(), bmCount.getHeight(), cornerXY, cornerXY, paint);
        }
        // DST_IN keeps the image only where the mask is opaque, so the pixels outside the rounded
        // rectangle become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(outMask, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        return bmCount;
    }

    /**
     * Coordinates assume an 800-wide canvas. The title goes in a fitted box, the icon divider is
     * centred at x 400, and three numbers sit on one baseline with hours and minutes on a second
     * row.
     */
    private static void drawLabels(Context context, Canvas canvas, Paint paint, int type, WidgetConfig config) {
        paint.setColor(config.getColorText());

        Drawable iconDrawable = null;
        if (config.getIconItems() != null) {
            iconDrawable = DrawableFactory.createIcon(context, config.getIconItems(), config.getColorText());
        }
        // The default icon is used when there are no icon items or createIcon returns null.
        if (iconDrawable == null) {
            iconDrawable = DrawableFactory.createDefaultIcon(context, config.getColorText());
        }

        String title = config.getRawTitle();
        if (title == null) {
            title = context.getString(R.string.app_name);
        }

        // parts holds years, months, days, hours and minutes at indices 0 to 4.
        int[] parts = splitRemaining(config.getTime());

        if (type == 2) {
            Rect rectTitle = new Rect(20, 210, 460, 365);
            drawFittedText(context, canvas, paint, title, config.getFont(), 60, rectTitle);
            drawDivider(canvas, paint, iconDrawable, 188, 80);

            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[0]), "Y", config.getFontTvDay(), config.getFont(), 170, 130);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[1]), "M", config.getFontTvDay(), config.getFont(), 400, 130);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[2]), "D", config.getFontTvDay(), config.getFont(), 630, 130);
            // hh:mm
            canvas.save();
            // The translate moves the baseline from 130 to 330 on the 377-high type 2 image;
            // restore undoes it.
            canvas.translate(0, 200);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[3]), "h", config.getFontTvDay(), config.getFont(), 520, 130);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[4]), "m", config.getFontTvDay(), config.getFont(), 690, 130);
            canvas.restore();
        } else {
            Rect rectTitle = new Rect(40, 40, 760, 240);
            drawFittedText(context, canvas, paint, title, config.getFont(), 100, rectTitle);
            drawDivider(canvas, paint, iconDrawable, 520, 100);

            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[0]), "Y", config.getFontTvDay(), config.getFont(), 170, 430);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[1]), "M", config.getFontTvDay(), config.getFont(), 400, 430);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[2]), "D", config.getFontTvDay(), config.getFont(), 630, 430);
            // hh:mm
            canvas.save();
            // Here the baseline moves from 430 to 680 on the 800-high square.
            canvas.translate(0, 250);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[3]), "h", config.getFontTvDay(), config.getFont(), 300, 430);
            drawNumberWithUnit(context, canvas, paint, WidgetUtils.padTwoDigits(parts[4]), "m", config.getFontTvDay(), config.getFont(), 500, 430);
            canvas.restore();
        }
    }

    /**
     * The text is centred horizontally in targetRect. When fontFile is empty, the typeface left on
     * the paint by an earlier call is reused.
     */
    private static void drawFittedText(Context context, Canvas canvas, Paint paint, String text, String fontFile, int maxTextSize, Rect targetRect) {
        if (fontFile != null && !fontFile.isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile));
        }
        paint.setTextSize(maxTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Integer division centres the baseline: for rect 40..240 and bounds height 70, y is 40 +
        // 270/2 = 175. This y is computed at maxTextSize and is kept after any rescale.
        float y = targetRect.top + (targetRect.height() + textBounds.height()) / 2;
        // Only text longer than 10 characters is rescaled, to fit 90% of the rect in the tighter
        // dimension, so it can grow as well as shrink. For example, a 720-wide rect gives 648, and
        // bounds 1296 wide give a scale of 0.5 and a size of 50.
        if (text.length() > 10) {
            float width = targetRect.width() * 0.9f;
            float height = targetRect.height() * 0.9f;
            float scaleW = width / textBounds.width();
            float scaleH = height / textBounds.height();
            paint.setTextSize(Math.min(scaleW * maxTextSize, scaleH * maxTextSize));
        }
        canvas.drawText(text, targetRect.exactCenterX(), y, paint);
    }

    /**
     * Draws the number centred at startX at size 100, then a size-40 unit left-aligned just right
     * of the number's right edge.
     */
    private static void drawNumberWithUnit(Context context, Canvas canvas, Paint paint, String number, String unit, String numberFont, String unitFont, int startX, int startY) {
        if (numberFont != null && !numberFont.isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + numberFont));
        }
        paint.setTextSize(100);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect numberBounds = new Rect();
        paint.getTextBounds(number, 0, number.length(), numberBounds);
        canvas.drawText(number, startX, startY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        int unitX = startX + numberBounds.width() / 2 + 10;
        // numberBounds.top is negative, since it lies above the baseline, so the unit's baseline
        // rises toward the top of the digits. For example, top -72 at baseline 430 gives 368.
        int unitY = startY + 10 + numberBounds.top;
        paint.setTextSize(40);
        if (unitFont != null && !unitFont.isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + unitFont));
        }
        canvas.drawText(unit, unitX, unitY, paint);
    }

    /**
     * The icon is centred at x 400, with a line on each side running from 40 and to 760 and a 20
     * px gap next to the icon. With size 100, the icon spans 350..450 and the lines run 40..330
     * and 470..760.
     */
    public static void drawDivider(Canvas canvas, Paint paint, Drawable iconDrawable, int y, int size) {
        int half = size / 2;
        iconDrawable.setBounds(new Rect(400 - half, y - half, 400 + half, y + half));
        iconDrawable.draw(canvas);
        paint.setStrokeWidth(4);
        canvas.drawLine(40, y, 380 - half, y, paint);
        canvas.drawLine(420 + half, y, 760, y, paint);
    }

    public static int[] splitRemaining(long targetTimeMs) {
        // Integer division drops partial minutes, so anything under one minute away, or in the
        // past, gives all zeros.
        long totalMinutes = (targetTimeMs - System.currentTimeMillis()) / 60000;
        if (totalMinutes <= 0) {
            return new int[]{0, 0, 0, 0, 0};
        }
        int[] result = new int[5];

        // 518400 and 43200 are multiples of 1440, so minuteOfDay equals totalMinutes % 1440.
        int minuteOf360Days = (int) (totalMinutes % 518400L);
        int minuteOf30Days = minuteOf360Days % 43200;
        int minuteOfDay = minuteOf30Days % (24 * 60);
        // Hours fall in 0..23 and minutes in 0..59.
        result[3] = minuteOfDay / 60;
        result[4] = minuteOfDay % 60;

        // The days left over from whole 365-day years are added from January 1 of the current
        // year, so the month and day differences follow real month lengths.
        int day = (int) (totalMinutes / (24 * 60));
        Calendar from = Calendar.getInstance();
        // The calendar moves to January 1 of this year, keeping the time of day, so startMonth is
        // 0 and startDay is 1.
        from.set(Calendar.DAY_OF_YEAR, 1);
        int startYear = from.get(Calendar.YEAR);
        int startMonth = from.get(Calendar.MONTH);
        int startDay = from.get(Calendar.DAY_OF_MONTH);
        // Adding at most 364 days from January 1 never leaves the year, so the month difference
        // stays in 0..11 and the day difference is never negative. For day 400, 35 days are added,
        // giving February 5, which yields 1 month and 4 days.
        from.add(Calendar.DAY_OF_YEAR, day % 365);
        result[0] = from.get(Calendar.YEAR) - startYear;
        result[1] = from.get(Calendar.MONTH) - startMonth;
        result[2] = from.get(Calendar.DATE) - startDay;

        // The year figure is always replaced by whole 365-day years; for example, 400 days gives
        // 1.
        if (day < 365) {
            result[0] = 0;
        } else {
            result[0] = day / 365;
        }
        return result;
    }
}
