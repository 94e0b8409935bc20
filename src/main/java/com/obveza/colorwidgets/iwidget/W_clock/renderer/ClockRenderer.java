package com.obveza.colorwidgets.iwidget.W_clock.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockRenderer {
    // Hàm vẽ widget đồng hồ: Nhận context, cờ vẽ nền, tên thành phố, và timezone
    public static Bitmap renderClock(Context context, boolean drawBackground, String cityName, String timeZone) {
        // Lấy thời gian hiện tại
        Calendar now = Calendar.getInstance();
        // An unknown zone ID falls back to GMT rather than failing.
        now.setTimeZone(TimeZone.getTimeZone(timeZone));

        // Trích xuất giờ, phút
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        boolean isNight = false;
        // Night covers hours 0 to 4 and 18 to 23; that choice sets dial colour, digit asset and
        // centre dot colour.
        if (hours < 5 || hours > 17) {
            isNight = true;
        }

        // Everything below is drawn in a fixed 512 px coordinate space, centre at 256,256.
        Bitmap widgetBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(widgetBitmap);

        // 1. Vẽ nền (background)
        if (drawBackground) {
            // The dark fill and the rounded mask are applied only when drawBackground is true;
            // otherwise the corners stay transparent.
            canvas.drawColor(Color.parseColor("#1c1c1e"));
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Vẽ vòng tròn nền đồng hồ
        String assetPath;
        if (isNight) {
            paint.setColor(Color.parseColor("#343436"));
            float centerX = 256;
            float centerY = 256;
            float radius = 230;
            canvas.drawCircle(centerX, centerY, radius, paint);
            assetPath = "image/im_num_clock.png";
        } else {
            paint.setColor(Color.parseColor("#ffffff"));
            float centerX = 256;
            float centerY = 256;
            float radius = 230;
            canvas.drawCircle(centerX, centerY, radius, paint);
            assetPath = "image/im_num_clock_black.png";
        }

        // 2. Vẽ số trên đồng hồ (từ asset image)
        Bitmap numberBitmap = WidgetUtils.loadAssetBitmap(context, assetPath);

        // Drawn unscaled at the origin, so the asset is expected to be 512 by 512 to line up with
        // the dial.
        canvas.drawBitmap(numberBitmap, 0f, 0f, null);

        // 3. Vẽ tên thành phố nếu có
        if (cityName != null && !cityName.isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER); // Căn giữa
            paint.setTextSize(42); // Kích thước văn bản
            paint.setColor(Color.parseColor("#aeaeb1")); // Màu chữ xám
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD)); // In đậm
            float x = (float) canvas.getWidth() / 2 ; // Vị trí X (giữa)
            float y = 170; // Vị trí Y
            canvas.drawText(cityName, x, y, paint);
        }

        // 4. Vẽ núm điều khiển (center dot)
        paint.setColor(isNight ? Color.WHITE : Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // Centre dot radius is 2.6% of 512, about 13.3 px.
        canvas.drawCircle(256, 256, (float) (2.6 * 512) / 100, paint);

        // 5. Vẽ cây kim phút
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(14);
        float centerX = 256;
        float centerY = 256;
        float length = 153; // Chiều dài kim phút
        // Subtracting 90 degrees moves 0 to 12 o'clock, since canvas angles start at 3 o'clock and
        // increase clockwise. Example: 15 minutes gives 0 degrees, pointing right.
        float angle = minutes * 6 - 90; // Tính góc (phút: mỗi phút cách nhau 6 độ)
        float endX = (float) (centerX + length * Math.cos(Math.toRadians(angle))); // Vị trí x cuối kim
        float endY = (float) (centerY + length * Math.sin(Math.toRadians(angle))); // Vị trí y cuối kim
        canvas.drawLine(centerX, centerY, endX, endY, paint); // Vẽ kim phút

        // 6. Vẽ cây kim giờ
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, 10, paint);
        int totalMinutes = hours * 60 + minutes;
        // Integer division drops half degrees, and 24-hour values keep working because cos and sin
        // repeat every 360 degrees. Example: 14:30 gives 870 / 2 - 90 = 345 degrees, the same as
        // 15, pointing just past 3 o'clock.
        float hourAngleValue = totalMinutes / 2 - 90; // Tính góc (giờ: mỗi phút cách nhau 0.5 độ)
        // Hour hand length is 24% of 512, about 122 px.
        float hourLength = (float) (512 * 2.4) / 10; // Chiều dài kim giờ
        centerX = 256;
        centerY = 256;
        double hourAngle = Math.toRadians(hourAngleValue); // Chuyển đổi sang radian
        float hourX = (float) (centerX + hourLength * Math.cos(hourAngle)); // Vị trí x cuối kim
        float hourY = (float) (centerY + hourLength * Math.sin(hourAngle)); // Vị trí y cuối kim
        canvas.drawLine(centerX, centerY, hourX, hourY, paint);

        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
        if (drawBackground) {
            // Any opaque colour works for the mask; only its alpha matters with DST_IN, which
            // keeps canvas pixels inside the rounded rectangle.
            Bitmap mask = Bitmap.createBitmap(widgetBitmap.getWidth(), widgetBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            // Create a canvas with the mask bitmap as its drawing area
            Canvas maskCanvas = new Canvas(mask);

            // Make the paint fully opaque for the mask shape
            paint.setAlpha(255);

            // Draw the rounded-rect mask using the 'paint' object
            maskCanvas.drawRoundRect(0f, 0f, widgetBitmap.getWidth(), widgetBitmap.getHeight(), 60, 60, paint);

            // DST_IN keeps only the destination pixels covered by the mask
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // Apply the mask to the canvas, clipping it to rounded corners
            canvas.drawBitmap(mask, 0f, 0f, paint);

            // Reset the xfermode of the 'paint' object
            paint.setXfermode(null);
        }
        return widgetBitmap;
    }

    /**
     * Four dials in a 2 by 2 grid; any other array length leaves only the background. Null entries
     * leave their cell empty.
     */
    public static Bitmap renderCityGrid(Context context, City[] cities) {
        Bitmap widgetBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(widgetBitmap);

        canvas.drawColor(Color.parseColor("#1c1c1e"));

        // Each dial is 38.9% of 512, 199 px wide. Offsets 8.6% and 52.7% give 44 and 269 px.
        int width = (int) (38.9 * 512) / 100;

        if (cities.length == 4) {
            if (cities[0] != null) {
                // The top offset comes before the left one, so entry 1 is top right and entry 2
                // bottom left.
                drawCityClock(context, canvas, (int) (512 * 8.6) / 100, (int) (512 * 8.6) / 100, width, cities[0]);
            }

            if (cities[1] != null) {
                drawCityClock(context, canvas, (int) (512 * 8.6) / 100, (int) (512 * 52.7) / 100, width, cities[1]);
            }

            if (cities[2] != null) {
                drawCityClock(context, canvas, (int) (512 * 52.7) / 100, (int) (512 * 8.6) / 100, width, cities[2]);
            }

            if (cities[3] != null) {
                drawCityClock(context, canvas, (int) (512 * 52.7) / 100, (int) (512 * 52.7) / 100, width, cities[3]);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap mask = Bitmap.createBitmap(widgetBitmap.getWidth(), widgetBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        // Create a canvas with the mask bitmap as its drawing area
        Canvas maskCanvas = new Canvas(mask);

        // Make the paint fully opaque for the mask shape
        paint.setAlpha(255);

        // Draw the rounded-rect mask using the 'paint' object
        maskCanvas.drawRoundRect(0f, 0f, widgetBitmap.getWidth(), widgetBitmap.getHeight(), 60, 60, paint);

        // DST_IN keeps only the destination pixels covered by the mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Apply the mask to the canvas, clipping it to rounded corners
        canvas.drawBitmap(mask, 0f, 0f, paint);

        // Reset the xfermode of the 'paint' object
        paint.setXfermode(null);
        return widgetBitmap;
    }

    /**
     * Builds a label from the difference between now in the default zone and the same wall-clock
     * day, hour and minute taken from target. Example: 3 hours 30 minutes ahead gives "+3:30", a
     * whole 2 hours behind gives "-2HRS".
     */
    private static String formatOffset(Calendar target) {
        int offsetMillis;
        int day = target.get(Calendar.DAY_OF_YEAR);
        int hour = target.get(Calendar.HOUR_OF_DAY);
        int min = target.get(Calendar.MINUTE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        long baseline = calendar.getTimeInMillis();
        // The year is copied too, so a target date already in the next year is a day ahead.
        calendar.set(Calendar.YEAR, target.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_YEAR, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        // An int holds about 24 days of milliseconds, enough for offsets of under a day.
        offsetMillis = (int) (calendar.getTimeInMillis() - baseline);
        StringBuilder builder = new StringBuilder();
        int h = (offsetMillis / 1000) / 3600;
        if (h > 0) {
            builder.append("+");
        } else if (h == 0 && offsetMillis < 0) {
            builder.append("-");
        }
        builder.append(h);
        int m = (offsetMillis / 1000) % 3600 / 60;
        if (m == 0) {
            builder.append("HRS");
        } else {
            builder.append(":").append(m < 0 ? -m : m);
        }
        return builder.toString();
    }

    private static void drawCityClock(Context context, Canvas canvas, int top, int left, int width, City city) {
        // Lấy thời gian hiện tại
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getTimeZone(city.name));

        // Trích xuất giờ, phút
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        boolean isNight = false;
        if (hours < 5 || hours > 17) {
            isNight = true;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Vẽ vòng tròn nền đồng hồ
        String assetPath;
        if (isNight) {
            paint.setColor(Color.parseColor("#343436"));
            assetPath = "image/im_num_clock.png";
        } else {
            paint.setColor(Color.parseColor("#ffffff"));
            assetPath = "image/im_num_clock_black.png";
        }

        int padding = 10;
        Bitmap numberBitmap = WidgetUtils.loadAssetBitmap(context, assetPath);
        float centerX = left + width / 2;
        float centerY = top + width / 2;
        float radius = width / 2; // Bán kính vòng tròn nền đồng hồ
        canvas.drawCircle(centerX, centerY, radius, paint); // Vẽ vòng tròn nền
        // The digit image spills 10 px past the dial on each side so its numerals fit the circle.
        canvas.drawBitmap(numberBitmap, null, new Rect(left - padding, top - padding, width + left + padding, width + top + padding), null);

        if (city.alpha3Code != null && !city.alpha3Code.isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER); // Căn giữa
            paint.setTextSize(20); // Kích thước văn bản
            paint.setColor(Color.parseColor("#aeaeb1")); // Màu chữ xám
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD)); // In đậm
            float x = left + width / 2 ; // Vị trí X (giữa)
            float y = top + width / 3; // Vị trí Y
            canvas.drawText(city.alpha3Code, x, y, paint);
        }

        // 4. Vẽ núm điều khiển (center dot)
        paint.setColor(isNight ? Color.WHITE : Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        centerX = left + width / 2;
        centerY = top + width / 2;

        canvas.drawCircle(centerX, centerY, (float) (2.6 * width) / 100, paint);

        // 5. Vẽ cây kim phút
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStrokeWidth(7);
        // Integer arithmetic: width 162 gives a 48 px minute hand.
        float length = width * 3 / 10; // Chiều dài kim phút
        float angle = minutes * 6 - 90; // Tính góc (phút: mỗi phút cách nhau 6 độ)
        float endX = (float) (centerX + length * Math.cos(Math.toRadians(angle))); // Vị trí x cuối kim
        float endY = (float) (centerY + length * Math.sin(Math.toRadians(angle))); // Vị trí y cuối kim
        canvas.drawLine(centerX, centerY, endX, endY, paint); // Vẽ kim phút

        // 6. Vẽ cây kim giờ
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        // Integer division: width 162 gives a 3 px centre cap.
        canvas.drawCircle(centerX, centerY, 2 * width / 100, paint);

        int totalMinutes = hours * 60 + minutes;
        float hourAngleValue = totalMinutes / 2 - 90; // Tính góc (giờ: mỗi phút cách nhau 0.5 độ)
        float hourLength = (float) (width * 2.4) / 10; // Chiều dài kim giờ
        double hourAngle = Math.toRadians(hourAngleValue); // Chuyển đổi sang radian
        float hourX = (float) (centerX + hourLength * Math.cos(hourAngle)); // Vị trí x cuối kim
        float hourY = (float) (centerY + hourLength * Math.sin(hourAngle)); // Vị trí y cuối kim
        canvas.drawLine(centerX, centerY, hourX, hourY, paint);
    }

    public static Bitmap renderCityList(Context context, City[] cities) {
        // 800 by 377 matches the wide preview ratio.
        Bitmap widgetBitmap = Bitmap.createBitmap(800, 377, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(widgetBitmap);

        canvas.drawColor(Color.parseColor("#1c1c1e"));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(29);

        final int baseOffsetLength = 192;
        final int baseOffsetStart = 30;
        final int emptyItemHeight = 36;
        final int dialSize = 162;
        final int dialTop = emptyItemHeight;
        final int shortNameY = emptyItemHeight + dialSize + 50;

        Calendar targetCal = Calendar.getInstance(); // time in other zone
        int today = targetCal.get(Calendar.YEAR) * 1000 + targetCal.get(Calendar.DAY_OF_YEAR);
        if (cities.length == 4) {
            for (int i = 0; i < cities.length; i++) {
                // Columns start at 30 and step 192 px; the dial is 162 px and 36 px from the top.
                // A null entry here throws, unlike in the grid.
                drawCityClock(context, canvas, dialTop, baseOffsetStart + i * baseOffsetLength, dialSize, cities[i]);
                paint.setColor(Color.WHITE);
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD)); // In đậm
                canvas.drawText(cities[i].shortName, baseOffsetStart + i * baseOffsetLength + (float) dialSize / 2, shortNameY, paint);
                targetCal.setTimeZone(TimeZone.getTimeZone(cities[i].name));
                // Compares year and day of year, so across a year boundary 1 January reads as
                // tomorrow relative to 31 December.
                int day = targetCal.get(Calendar.YEAR) * 1000 + targetCal.get(Calendar.DAY_OF_YEAR);
                String relativeDay = today == day ? context.getString(R.string.today) : (today > day ? context.getString(R.string.yesterday) : context.getString(R.string.tomorrow));
                paint.setColor(Color.parseColor("#8e8e92"));
                canvas.drawText(relativeDay, baseOffsetStart + i * baseOffsetLength + (float) dialSize / 2, shortNameY + 38, paint);
                canvas.drawText(formatOffset(targetCal), baseOffsetStart + i * baseOffsetLength + (float) dialSize / 2, shortNameY + 38 * 2, paint);
            }
        }
        Bitmap mask = Bitmap.createBitmap(widgetBitmap.getWidth(), widgetBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        // Create a canvas with the mask bitmap as its drawing area
        Canvas maskCanvas = new Canvas(mask);

        // Make the paint fully opaque for the mask shape
        paint.setAlpha(255);

        // Draw the rounded-rect mask using the 'paint' object
        maskCanvas.drawRoundRect(0f, 0f, widgetBitmap.getWidth(), widgetBitmap.getHeight(), 60, 60, paint);

        // DST_IN keeps only the destination pixels covered by the mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Apply the mask to the canvas, clipping it to rounded corners
        canvas.drawBitmap(mask, 0f, 0f, paint);

        // Reset the xfermode of the 'paint' object
        paint.setXfermode(null);
        return widgetBitmap;
    }
}
