/*
 * Renders a day-counter widget into a new bitmap: renderBitmap sizes the canvas, paints a stored
 * image or the theme background, sets colour, font and icon on one shared Paint, then hands off by
 * layout to a card, a two-avatar layout or one of two calendar breakdowns, and finally rounds the
 * corners. Every helper draws with that same Paint, so each sets the text size and alignment it
 * needs, and a style or stroke width left by one helper is still set for later steps. The card and
 * avatar layouts show whole days from daysSince, while layouts 2 and 3 split the elapsed span into
 * calendar units themselves.
 */
package com.obveza.colorwidgets.iwidget.W_daycounter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_count_down.render.CountdownImageRenderer;
import com.obveza.colorwidgets.iwidget.location.DrawableFactory;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Draws day-counter widgets on an 800-wide canvas, 377 high for size 2 and 800 high otherwise;
 * every coordinate here assumes that space, with x = 400 as the centre line.
 */
public class DayCounterRenderer {

    /**
     * Falls back to the bundled avatar asset when the path is null or empty or the file cannot be
     * decoded. Otherwise a black disc with diameter equal to the image width is drawn centred, and
     * the image is drawn over it, so only pixels inside the disc remain.
     */
    private static Bitmap loadCircleAvatar(Context context, String imagePath) {
        Bitmap bitmap = (imagePath == null || imagePath.isEmpty()) ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return WidgetUtils.loadAssetBitmap(context, "image/im_avatar.png");
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Bitmap circle = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        canvas.drawCircle(circle.getWidth() / 2, circle.getHeight() / 2, circle.getWidth() / 2, paint);
        // SRC_IN keeps the source only where the disc already made the destination opaque, leaving
        // the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return circle;
    }

    /**
     * The two avatar paths come from the quote and author values of the config. Each ring has the
     * same radius as half its avatar's box (90 for a 180 box, 150 for a 300 box), so it traces the
     * avatar's edge. The Paint is left in STROKE style when this returns.
     */
    private static void drawLayout(Context context, Canvas canvas, Paint paint, Drawable drawable, String title, String days, int size, WidgetConfig widgetConfig) {
        Bitmap firstAvatar = loadCircleAvatar(context, widgetConfig.getQuoteValue());
        Bitmap secondAvatar = loadCircleAvatar(context, widgetConfig.getAuthorValue());
        if (size == 2) {
            drawTopIcon(canvas, paint, drawable, 125, 75);
            drawTitle(canvas, paint, title, 200, 60, 40);
            drawNumberWithLabel(canvas, paint, days, 248, 60, false);
            drawImageCentered(canvas, 180, 180, 125, firstAvatar);
            drawImageCentered(canvas, 180, 620, 125, secondAvatar);
            // Rings are drawn after the avatars so they sit on top of the image edges.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5.0f);
            canvas.drawCircle(180.0f, 125.0f, 90.0f, paint);
            canvas.drawCircle(620.0f, 125.0f, 90.0f, paint);
            return;
        }
        drawTopIcon(canvas, paint, drawable, 450, 95);
        drawTitle(canvas, paint, title, 540, 85, 60);
        drawNumberWithLabel(canvas, paint, days, 608, 90, false);
        drawImageCentered(canvas, 300, 216, 225, firstAvatar);
        drawImageCentered(canvas, 300, 584, 225, secondAvatar);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7.0f);
        canvas.drawCircle(216, 225.0f, 150, paint);
        canvas.drawCircle(584, 225.0f, 150, paint);
    }

    /**
     * Scales the whole image into a size-by-size square centred on cx, cy, stretching non-square
     * images; for example size 180 at (180, 125) gives the rect 90, 35 to 270, 215.
     */
    private static void drawImageCentered(Canvas canvas, int size, int cx, int cy, Bitmap image) {
        int half = size / 2;
        canvas.drawBitmap(image, null, new Rect(cx - half, cy - half, cx + half, cy + half), null);
    }

    /**
     * Same elapsed-day reading as drawYearsMonthsDays, but whole years are folded into months: 400
     * days reads as 1971-02-05, giving 12 + 1 = 13 months and 4 days.
     */
    private static void drawMonthsAndDays(Canvas canvas, Paint paint, long startTimeMs, int size) {
        Calendar now = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        selected.setTimeInMillis(startTimeMs);
        // Only the date is replaced, so selected keeps the start time's hour and minute and the
        // difference is a whole number of days apart from any daylight-saving shift.
        selected.set(year, month, day);
        // The elapsed time, rounded to whole days so that a daylight-saving hour does not count, is
        // read back in UTC as a date counted from the 1970 epoch
        long elapsedMs = selected.getTimeInMillis() - startTimeMs;
        selected.setTimeZone(TimeZone.getTimeZone("UTC"));
        selected.setTimeInMillis(Math.round(elapsedMs / 86400000d) * 86400000L);
        int diffYears = selected.get(Calendar.YEAR) - 1970;
        if (diffYears < 0) diffYears = 0;
        int totalMonths = (diffYears * 12) + selected.get(Calendar.MONTH);
        int totalDays = selected.get(Calendar.DAY_OF_MONTH) - 1;

        if (size == 2) {
            drawLabel(canvas, paint, totalMonths + " months", 35, 98, 80);
            drawLabel(canvas, paint, totalDays + " days", 42, 176, 55);
        } else {
            drawLabel(canvas, paint, totalMonths + " months", 40, 120, 105);
            drawLabel(canvas, paint, totalDays + " days", 43, 232, 80);
        }
    }

    /**
     * Centres the icon on x = 400 at height cy in a size-by-size square, and leaves the shared
     * Paint's stroke width at 4.
     */
    private static void drawTopIcon(Canvas canvas, Paint paint, Drawable drawable, int cy, int size) {
        int half = size / 2;
        drawable.setBounds(new Rect(400 - half, cy - half, 400 + half, cy + half));
        drawable.draw(canvas);
        paint.setStrokeWidth(4.0f);
    }

    /**
     * Divider, number and title positions are fixed per size; the "Days" label uses the bold
     * placement, raised beside the top of the digits.
     */
    private static void drawCard(Canvas canvas, Paint paint, Drawable drawable, String title, String days, int size) {
        int dividerY, dividerSize, numberY, numberSize, titleY, titleSize, titlePadding;
        if (size == 2) {
            dividerY = 189;
            dividerSize = 75;
            numberY = 140;
            numberSize = 60;
            titleY = 149;
            titleSize = 60;
            titlePadding = 40;
        } else {
            dividerY = 400;
            dividerSize = 85;
            numberY = 330;
            numberSize = 90;
            titleY = 340;
            titleSize = 85;
            titlePadding = 60;
        }
        CountdownImageRenderer.drawDivider(canvas, paint, drawable, dividerY, dividerSize);
        drawNumberWithLabel(canvas, paint, days, numberY, numberSize, true);
        drawTitle(canvas, paint, title, titleY, titleSize, titlePadding);
    }

    /**
     * The baseline is pushed down by the text's measured height plus twice the padding; for text
     * measuring 60 px with padding 60, a title at y = 340 lands at 340 + 60 + 120 = 520. save and
     * restore keep that translation from moving later drawing.
     */
    private static void drawTitle(Canvas canvas, Paint paint, String title, int y, int textSize, int padding) {
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paint.getTextBounds(title, 0, title.length(), textBounds);
        int height = textBounds.height() + (padding * 2);
        canvas.save();
        canvas.translate(0.0f, height);
        canvas.drawText(title, 400, y, paint);
        canvas.restore();
    }

    /**
     * The value is centred on x = 400, and "Days" is drawn at half size, left-aligned 20 px past
     * the value's right half; a 100 px wide number puts the label at x = 470. With isBold the
     * label sits at the digits' top plus 10, otherwise at their bottom. The Paint is left at LEFT
     * alignment and half size.
     */
    private static void drawNumberWithLabel(Canvas canvas, Paint paint, String value, int y, int size, boolean isBold) {
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paint.getTextBounds(value, 0, value.length(), textBounds);
        canvas.drawText(value, 400, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        int labelX = (textBounds.width() / 2) + 420;
        int labelY = y + (isBold ? textBounds.top + 10 : textBounds.bottom);
        paint.setTextSize(size / 2);
        canvas.drawText("Days", labelX, labelY, paint);
    }

   /**
    * Splits the time from startTimeMs to now into years, months and days, drawn as three
    * left-aligned lines whose text shrinks down the image.
    */
   private static void drawYearsMonthsDays(Canvas canvas, Paint paint, long startTimeMs, int size) {
        Calendar now = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();

        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        selected.setTimeInMillis(startTimeMs);
        selected.set(nowYear, nowMonth, nowDay);
        long diffMs = selected.getTimeInMillis() - startTimeMs;

        selected.setTimeZone(TimeZone.getTimeZone("UTC"));
        selected.setTimeInMillis(Math.round(diffMs / 86400000d) * 86400000L);
        // Reading the difference, in whole days, as a UTC date from the epoch splits it into
        // years, months and days; for example, 400 days gives 1 year, 1 month and 4 days.
        int totalYears = selected.get(Calendar.YEAR) - 1970;
        int totalMonths = selected.get(Calendar.MONTH);
        int totalDays = selected.get(Calendar.DAY_OF_MONTH) - 1;

        // A start time that rounds into the future reads as a year before 1970, so the year count
        // is held at zero.
        if (totalYears < 0) totalYears = 0;

        if (size == 2) {
            drawLabel(canvas, paint, totalYears + " years", 35, 98, 80);
            drawLabel(canvas, paint, totalMonths + " months", 42, 176, 55);
            drawLabel(canvas, paint, totalDays + " days", 47, 240, 35);
        } else {
            drawLabel(canvas, paint, totalYears + " years", 40, 120, 105);
            drawLabel(canvas, paint, totalMonths + " months", 43, 232, 80);
            drawLabel(canvas, paint, totalDays + " days", 48, 330, 60);
        }
    }

    /**
     * Draws left-aligned text with its baseline at y.
     */
    private static void drawLabel(Canvas canvas, Paint paint, String text, int x, int y, int size) {
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Integer division drops any partial day, so 36 hours gives 1, and a pick time at or after now
     * gives 0.
     */
    private static int daysSince(long pickDay) {
        long diff = (System.currentTimeMillis() - pickDay) / 86400000L;
        if (diff <= 0) {
            return 0;
        }
        return (int) diff;
    }

  /**
   * Builds a fresh bitmap on every call; nothing is cached between renders.
   */
  public static Bitmap renderBitmap(Context context, int size, int layout, WidgetConfig widgetConfig) {
        // Size 2 matches the 800x377 preview ratio used by StyleAdapter.
        int height = (size == 2) ? 377 : 800;

        Bitmap bitmap = Bitmap.createBitmap(800, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);

        String bgPath = widgetConfig.getBgImage();
        // A stored background is used only if its path contains the bg_color string followed by
        // this size, so an image for another size falls back to the theme background.
        Bitmap bgBitmap = (bgPath != null && !bgPath.isEmpty() && bgPath.contains(context.getString(R.string.bg_color) + size))
                ? BitmapFactory.decodeFile(bgPath)
                : null;

        if (bgBitmap == null) {
            WidgetUtils.drawThemeBackground(canvas, 800, height, widgetConfig, paint);
        } else {
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, 800, height), null);
        }

        // The text colour also colours strokes, rings and the icon tint below.
        paint.setColor(widgetConfig.getColorText());

        String fontPath = widgetConfig.getFont();
        // Fonts are read from the assets "fonts/" folder; a null or empty name keeps the default
        // typeface.
        if (fontPath != null && !fontPath.isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPath));
        }

        // The icon is tinted with the text colour, and the default icon is used when the config
        // has no icon items or the factory returns null.
        Drawable drawable = (widgetConfig.getIconItems() != null)
                ? DrawableFactory.createIcon(context, widgetConfig.getIconItems(), widgetConfig.getColorText())
                : null;
        if (drawable == null) {
            drawable = DrawableFactory.createDefaultIcon(context, widgetConfig.getColorText());
        }

        // Only a null title falls back to the app name; an empty title is drawn as empty.
        String title = widgetConfig.getRawTitle();
        if (title == null) {
            title = context.getString(R.string.app_name);
        }

        // The day string is built for every layout, but only layouts 0 and 1 draw it; layouts 2
        // and 3 work from the raw time.
        String days = daysSince(widgetConfig.getTime()) + "";

        // Any layout outside 0 to 3 draws nothing over the background.
        switch (layout) {
            case 0:
                drawCard(canvas, paint, drawable, title, days, size);
                break;
            case 1:
                drawLayout(context, canvas, paint, drawable, title, days, size, widgetConfig);
                break;

            case 2:
                drawYearsMonthsDays(canvas, paint, widgetConfig.getTime(), size);
                break;
            case 3:
                drawMonthsAndDays(canvas, paint, widgetConfig.getTime(), size);
                break;
        }

        // drawLayout leaves the Paint in STROKE style; without FILL here the mask would be only an
        // outline and DST_IN would erase the interior.
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(null);

        // Clip the finished image to rounded corners through a DST_IN mask
        Bitmap maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(maskBitmap);
        // The text colour may be translucent, and a mask with partial alpha would fade the whole
        // image under DST_IN.
        paint.setAlpha(255);

        float rx, ry;
        // Size 3 uses a fixed 60 px radius rather than the height-scaled one.
        if (size == 3) {
            rx = 60;
            ry = 60;
            maskCanvas.drawRoundRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), rx, ry, paint);
        } else {
            // Radius scales with height: 800 * 60 / 512 = 93 px for square bitmaps, 377 * 60 / 512
            // = 44 px for size 2.
            rx = bitmap.getHeight() * 60 / 512;
            ry = rx;
            maskCanvas.drawRoundRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), rx, ry, paint);
        }

        // DST_IN keeps each image pixel scaled by the mask's alpha there, so the area outside the
        // rounded rectangle becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);

        return bitmap;
    }



    /**
     * Renders with the config's clock style as the layout, the same 0 to 3 range that StyleAdapter
     * previews.
     */
    public static Bitmap renderDefault(Context context, int size, WidgetConfig widgetConfig) {
        return renderBitmap(context, size, widgetConfig.getClockStyle(), widgetConfig);
    }
}
