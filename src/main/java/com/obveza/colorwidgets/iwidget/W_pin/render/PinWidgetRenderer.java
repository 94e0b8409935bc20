/*
 * Draws a 512 by 512 battery widget bitmap: an avatar inside a ring that shows the charge level,
 * the percentage as large text, and rounded corners. The charge state and level come from the
 * sticky battery broadcast, and together they pick between two paths. When the device is not
 * charging, the background, ring and text are drawn onto one bitmap. When it is charging,
 * everything except the background is drawn first, a small hole is erased for a lightning icon,
 * and the result is layered over a freshly drawn background on a second bitmap. cropCircle
 * supplies the round avatar.
 */
package com.obveza.colorwidgets.iwidget.W_pin.render;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.BatteryManager;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class PinWidgetRenderer {
    public static Bitmap renderWidget(Context context, WidgetConfig settings) {
        boolean charge = false;
        int percentage = 100;
        // Passing a null receiver only reads the last sticky battery broadcast and registers
        // nothing, so there is nothing to unregister.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so a device that is plugged in at 100% still
            // takes the charging path.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                charge = true;
            }
            // Level is scaled to 0–100 with float math and then truncated, e.g. level 45 with
            // scale 50 gives 90; if both extras are missing, -1 * 100 / -1 gives 100.
            percentage = (int) (batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100.0f / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        }
        int sz = 512;
        Bitmap widgetBitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(widgetBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int bg_color_default = Color.parseColor("#F2F4F4F4");
        int bg_color = settings.getColor(context.getString(R.string.bg_color), bg_color_default);
        // The background is drawn here only when not charging; the charging branch draws it later
        // on a separate bitmap so the erased icon hole shows background instead of transparency.
        if (!charge) {

            Bitmap bgBmp = null;
            if (settings.getBgImage() != null && !settings.getBgImage().isEmpty()) {
                bgBmp = BitmapFactory.decodeFile(settings.getBgImage());
            }
            if (bgBmp != null) {
                canvas.drawBitmap(bgBmp, null, new Rect(0, 0, 512, 512), null);
            } else if (bg_color != Color.WHITE) {
                canvas.drawColor(bg_color);
            } else {
                WidgetUtils.drawThemeBackground(canvas, 512, 512, settings, paint);
            }
        }

        Bitmap avatar = null;
        if (settings.getAvatar() != null && !settings.getAvatar().isEmpty()) {
            // cropCircle returns null when the file does not decode, which sends a failed avatar
            // to the fallback image below.
            avatar = cropCircle(BitmapFactory.decodeFile(settings.getAvatar()));
        }

        Rect imgAvatarRect;
        // The fallback image gets a 230px box, while a user avatar gets a 226px box inset 2px
        // further.
        if (avatar ==null) {
            avatar = WidgetUtils.loadAssetBitmap(context, "image/im_phone.png");
            imgAvatarRect = new Rect(40, 40, 270, 270);
        } else {
            imgAvatarRect = new Rect(42, 42, 268, 268);
        }
        canvas.drawBitmap(
                avatar,
                null,
                imgAvatarRect,
                null
        );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(25);
        /*sub progress btr start*/
        if (percentage != 100) {
            paint.setColor(Color.parseColor("#a9aaae"));
            canvas.drawCircle(155, 155, 103, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            int color_progress;
            // Bands: below 20, 20–39, 40–77 and 78–99 each get their own color; 100 is handled in
            // the else branch.
            if (percentage < 20) {
                color_progress = Color.parseColor("#ea4e3d");
            } else if (percentage < 40) {
                color_progress = Color.parseColor("#e4ab41");
            } else {
                if (percentage >= 78)
                    color_progress = Color.parseColor("#65c466");
                else color_progress = Color.parseColor("#bbe441");
            }
            paint.setColor(color_progress);
            Path path = new Path();
            RectF rectF = new RectF(52, 52, 258, 258);
            // The sweep uses integer math starting from the top (-90°) and going clockwise, e.g.
            // 45% gives 36*45/10 = 162 degrees.
            path.arcTo(rectF, -90f, 36 * percentage / 10, true);
            canvas.drawPath(path, paint);
        } else {
            // At exactly 100% a full circle is drawn instead of an arc.
            paint.setColor(Color.parseColor("#65c466"));
            canvas.drawCircle(155, 155, 103, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        /*sub progress btr end*/
        /*txt charge start*/
        paint.setStrokeWidth(3);
        paint.setColor(settings.getColor(context.getString(R.string.tv_color), Color.parseColor("#333333")));
        paint.setTextSize(140);
        if (settings.getFont() != null && !settings.getFont().isEmpty()) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + settings.getFont()));
        }
        String text = percentage + "%";
        // The text is drawn at x 40 with its baseline at y 442, below the avatar ring.
        canvas.drawText(text, 40, 442, paint);
        /*txt charge end*/
        /*image icon charge start*/
        paint.setColor(Color.BLACK);
        if (!charge)
        {

            Bitmap mask = Bitmap.createBitmap
                    (widgetBitmap.getWidth(), widgetBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas maskCanvas = new Canvas(mask);
            paint.setAlpha(255);
            // The mask is an opaque rounded rectangle with corner radius 60. With DST_IN, widget
            // pixels survive only where the mask is opaque, so the corners become transparent.
            maskCanvas.drawRoundRect(0, 0, widgetBitmap.getWidth(), widgetBitmap.getHeight(), 60, 60, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, paint);
            // The xfermode is cleared so later draws with this paint blend normally.
            paint.setXfermode(null);
            return widgetBitmap;
        } else {
            // The green icon is used only at 100%; below that the other icon is used.
            Bitmap imgChar = WidgetUtils.loadAssetBitmap(context, percentage < 100 ? "image/im_flash.png" : "image/im_flash_green.png");
            Bitmap imgClear = WidgetUtils.loadAssetBitmap(context, "image/im_flash_clear.png");
            // DST_OUT with the clear image erases a 40x40 patch at (135,35) on the ring, and the
            // icon is then drawn into the same box.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(imgClear, null, new Rect(135, 35, 135 + 40, 35 + 40), paint);
            Bitmap newBmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(newBmp);
            paint.setXfermode(null);
            canvas.drawBitmap(imgChar,
                    null,
                    new Rect(135, 35, 135 + 40, 35 + 40),
                    null);

            // The same background choice as the non-charging path, but drawn onto newBmp
            // underneath the finished widget layer.
            Bitmap bgBmp = null;
            if (settings.getBgImage() != null && !settings.getBgImage().isEmpty()) {
                bgBmp = BitmapFactory.decodeFile(settings.getBgImage());
            }
            if (bgBmp != null) {
                newCanvas.drawBitmap(bgBmp, null, new Rect(0, 0, 512, 512), null);
            } else if (bg_color != Color.WHITE) {
                newCanvas.drawColor(bg_color);
            } else {
                WidgetUtils.drawThemeBackground(newCanvas, 512, 512, settings, paint);
            }
            // The widget layer goes over the background, so the erased patch shows the background
            // behind the icon.
            newCanvas.drawBitmap(widgetBitmap, 0, 0, null);
//            erase phần thừa
            Bitmap mask = Bitmap.createBitmap
                    (widgetBitmap.getWidth(), widgetBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas maskCanvas = new Canvas(mask);
            paint.setAlpha(255);
            maskCanvas.drawRoundRect(0, 0, widgetBitmap.getWidth(), widgetBitmap.getHeight(), 60, 60, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            newCanvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);
            // On this path widgetBitmap is only an intermediate layer; newBmp is the result.
            return newBmp;
        }
        /*image icon charge end*/
    }

    /**
     * Fills a circle of radius width/2 at the centre, then draws the avatar with SRC_IN so only
     * pixels inside the circle remain. A null input returns null. Because the radius uses only the
     * width, a non-square image is clipped by a circle sized to its width.
     */
    public static Bitmap cropCircle(Bitmap avatar){
        if(avatar==null) return null;
        Bitmap output = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, avatar.getWidth(), avatar.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(avatar.getWidth() / 2, avatar.getHeight() / 2,
                avatar.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(avatar, rect, rect, paint);
        return output;
    }
}
