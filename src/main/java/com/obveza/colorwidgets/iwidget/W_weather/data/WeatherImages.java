/*
 * Renders weather widget images as bitmaps from a WeatherResponse: a 512x512 today card, a
 * 1087x512 hourly strip and a 1087x1140 detailed card. Each renderer draws an asset background
 * chosen by condition and day or night, then a header with the timezone text, condition icon,
 * description, high and low, and a large current temperature. The wider cards add hourly columns,
 * and the tall card adds daily rows, through shared helpers. Each render uses a single Paint,
 * passed through those helpers, so every helper sets its own colour, alignment, size and alpha.
 * Each render ends by cutting the corners with a DST_IN mask, and temperatures always pass through
 * the unit preference in formatTemperature.
 */
package com.obveza.colorwidgets.iwidget.W_weather.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obveza.colorwidgets.iwidget.W_weather.model.DailyForecast;
import com.obveza.colorwidgets.iwidget.W_weather.model.DailyTemp;
import com.obveza.colorwidgets.iwidget.W_weather.model.HourlyWeather;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherCondition;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

/**
 * Holds only static methods and keeps no state between calls, so every render builds its own
 * bitmaps, canvases and paint.
 */
public class WeatherImages {
    /**
     * Draws the square today card. Content is drawn only when current, hourly and daily data exist
     * and daily has at least one entry. Otherwise the result is a fully transparent 512x512 bitmap
     * that still gets the rounded-corner pass.
     */
    public static Bitmap renderToday(Context context, WeatherResponse response) {
        Bitmap result = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (response != null && response.getCurrent() != null && response.getHourly() != null && response.getDaily() != null && response.getDaily().size() > 0) {
            // Flag 1 keeps the base background name, without the "_2" suffix used by the wider
            // cards.
            Bitmap background = loadBackground(context, response, 1);
            canvas.drawBitmap(background, null, new Rect(0, 0, 512, 512), null);
            // A translucent dark overlay over the photo so the white text keeps contrast.
            canvas.drawColor(Color.parseColor("#21222222"));
            paint.setColor(Color.WHITE);
            paint.setTextSize(46.0f);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Medium-11.ttf"));
            canvas.drawText(response.getTimezone(), 55.0f, 90.0f, paint);
            // Hourly times are compared in epoch seconds, so the clock is divided by 1000 here.
            long now = System.currentTimeMillis() / 1000;
            float currentTemp = 0;
            boolean current = false;
            // Picks the first hourly entry at or after now, which relies on the list being in time
            // order. That entry's first condition gives the icon and description, and its temp
            // becomes the big number. Daily entry 0 supplies the high and low.
            for (HourlyWeather hourlyWeather : response.getHourly()) {
                if (hourlyWeather.getTime() >= now) {
                    current = true;
                    currentTemp = hourlyWeather.getTemp();
                    canvas.drawBitmap(loadIcon(context, hourlyWeather.getWeather().get(0)), null, new Rect(55, 290, 110, 345), null);
                    paint.setTextSize(43.0f);
                    canvas.drawText(hourlyWeather.getWeather().get(0).getDescription(), 55.0f, 400.0f, paint);
                    DailyTemp dailyTemp = response.getDaily().get(0).getTemp();
                    canvas.drawText("H:" + formatTemperature(context, dailyTemp.getMax()) + " L:" + formatTemperature(context, dailyTemp.getMin()), 55.0f, 460.0f, paint);
                    break;
                }
            }
            // Fallback when no hourly entry lies in the future or the list is empty: the current
            // conditions drive the same icon, text and high/low layout. If conditions are also
            // missing, only the title and a temperature of 0 are drawn.
            if (!current && response.getCurrent().getConditions() != null && response.getCurrent().getConditions().size() > 0) {
                canvas.drawBitmap(loadIcon(context, response.getCurrent().getConditions().get(0)), null, new Rect(55, 290, 110, 345), null);
                paint.setTextSize(43.0f);
                canvas.drawText(response.getCurrent().getConditions().get(0).getDescription(), 55.0f, 400.0f, paint);
                DailyTemp dailyTemp = response.getDaily().get(0).getTemp();
                canvas.drawText("H:" + formatTemperature(context, dailyTemp.getMax()) + " L:" + formatTemperature(context, dailyTemp.getMin()), 55.0f, 460.0f, paint);
                currentTemp = response.getCurrent().getCurrentTemp();
            }
            // Drawn last because it switches to a larger size and the light typeface, which would
            // otherwise carry over into the smaller texts above.
            paint.setTextSize(140.0f);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light-08.ttf"));
            canvas.drawText(formatTemperature(context, currentTemp), 55.0f, 235.0f, paint);
        }
        // clip the image to rounded corners
        Bitmap maskBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(maskBitmap);
        // The mask is painted with the shared paint, so alpha is forced to 255. This makes the
        // rounded rectangle fully opaque whatever colour the paint holds, including the default
        // paint when no data was drawn.
        paint.setAlpha(255);
        maskCanvas.drawRoundRect(0, 0, result.getWidth(), result.getHeight(), 60f, 60f, paint);
        // DST_IN keeps the card's pixels only where the mask is opaque, so the four corners
        // outside the 60-pixel radius become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        // Clearing the transfer mode stops the paint from carrying the mask behaviour any further.
        paint.setXfermode(null);
        return result;
    }

    /**
     * Builds the asset path from the first current condition. Example: id 521 with an icon
     * containing "n" and flag 2 gives "weather/im_weather_rain_2_night.jpg". With no conditions,
     * the name falls back to id 800, "im_weather_sun", and never gets the night suffix.
     */
    private static Bitmap loadBackground(Context context, WeatherResponse response, int flag) {
        String name;
        boolean isNight = false;
        if (response != null && response.getCurrent() != null && response.getCurrent().getConditions() != null && response.getCurrent().getConditions().size() > 0) {
            name = "im_weather_" + conditionName(response.getCurrent().getConditions().get(0).getId());
            // Night is detected by the icon code containing the letter n anywhere in it.
            isNight = response.getCurrent().getConditions().get(0).getIcon().contains("n");
        } else {
            name = "im_weather_" + conditionName(800);
        }
        // Only flag 2 adds the "_2" variant; any other flag value keeps the base name.
        if (flag == 2) {
            name = name + "_2";
        }
        if (isNight) {
            name = name + "_night";
        }
        return WidgetUtils.loadAssetBitmap(context, "weather/" + name + ".jpg");
    }

    /**
     * Maps a condition straight to "weather/<icon>.png", so every icon code the data can carry
     * needs a matching asset.
     */
    private static Bitmap loadIcon(Context context, WeatherCondition weatherCondition) {
        return WidgetUtils.loadAssetBitmap(context, "weather/" + weatherCondition.getIcon() + ".png");
    }

    /**
     * Groups ids by their hundreds digit using integer division. For example, 211 gives 2
     * (thunderstorm), 511 gives 5 (rain), exactly 800 is sun, and 801 to 899 are cloud. Every
     * other group falls to atmosphere, including 7 and any id below 100.
     */
    private static String conditionName(int conditionId) {
        switch (conditionId / 100) {
            case 2:
                return "thunderstorm";
            case 3:
                return "drizzle";
            case 5:
                return "rain";
            case 6:
                return "snow";
            case 8:
                return conditionId == 800 ? "sun" : "cloud";
            default:
                return "atmosphere";
        }
    }

    /**
     * When the preference returns true, the value is shown as given; otherwise it is converted
     * with F = C × 1.8 + 32. The int cast truncates toward zero, so 21.7 shows 21°, its converted
     * 71.06 shows 71°, and -0.6 shows 0°.
     */
    public static String formatTemperature(Context context, float celsius) {
        if (AppPrefs.getTempValue(context)) {
            return ((int) celsius) + "°";
        }
        return ((int) (celsius * 1.8f + 32.0f)) + "°";
    }

    /**
     * Reads the whole response line by line and joins the lines with no separator, so line breaks
     * are dropped. Any exception, from a malformed address to a read error, is caught and returns
     * an empty string, which callers cannot tell apart from an empty body.
     */
    public static String downloadText(String address) {
        StringBuilder builder = new StringBuilder();
        try {
            URL url = new URL(address);
            // try-with-resources closes the reader and the underlying stream even when reading
            // throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
            }
            return builder.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Draws one daily forecast row: weekday at the left, icon near the middle, then max and min at
     * the right, all on baseline top + 70. The icon spans top + 17 to top + 78.
     */
    private static void drawDailyRow(Context context, Canvas canvas, Paint paint, int top, DailyForecast forecast) {
        paint.setColor(Color.WHITE);
        // The shared paint may still be centre-aligned from the hourly columns, so alignment is
        // reset to left here.
        paint.setTextAlign(Paint.Align.LEFT);
        Calendar calendar = Calendar.getInstance();
        // Forecast time is in epoch seconds; the 1000L multiplier keeps the product in long
        // arithmetic.
        calendar.setTimeInMillis(forecast.getTime() * 1000L);
        String dayOfWeek = WidgetUtils.getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK));
        paint.setTextSize(42.0f);
        paint.setAlpha(255);
        canvas.drawText(dayOfWeek, 55.0f, top + 70, paint);
        canvas.drawText(formatTemperature(context, forecast.getTemp().getMax()), 805.0f, top + 70, paint);
        // The minimum is drawn dimmer than the maximum by dropping alpha to 210.
        paint.setAlpha(210);
        canvas.drawText(formatTemperature(context, forecast.getTemp().getMin()), 962.0f, top + 70, paint);
        canvas.drawBitmap(loadIcon(context, forecast.getWeather().get(0)), null, new Rect(513, top + 17, 574, top + 78), null);
        // Humidity is drawn in light blue only when the condition id is outside 800 to 899. The
        // blue colour and smaller size stay on the paint after return.
        if (forecast.getWeather().get(0).getId() / 100 != 8) {
            paint.setColor(Color.parseColor("#97dcfc"));
            paint.setTextSize(35.0f);
            canvas.drawText(WidgetUtils.padTwoDigits(forecast.getHumidity()) + "%", 610.0f, top + 70 - 2, paint);
        }
    }

    /**
     * Draws one column centred at offsetX + 90: the label at top + 62, a 61-pixel icon from top +
     * 86 + offsetY, and the value at top + 205 + 2 × offsetY. So offsetY moves the icon down once
     * and the value twice. Example: top 256 with offsetY 0 gives baselines 318 and 461 and an icon
     * from 342 to 403. Top 322 with offsetY 20 gives 384 and 567 and an icon from 428 to 489.
     */
    private static void drawHourlyColumn(Canvas canvas, Paint paint, int offsetX, int top, int offsetY, String label, String value, Bitmap icon) {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(35.0f);
        paint.setAlpha(210);
        canvas.drawText(label, offsetX + 90, top + 62, paint);
        paint.setTextSize(42.0f);
        paint.setAlpha(255);
        canvas.drawText(value, offsetX + 90, top + 205 + offsetY * 2, paint);
        canvas.drawBitmap(icon, null, new Rect(offsetX + 60, top + 86 + offsetY, offsetX + 121, top + 147 + offsetY), null);
    }

    /**
     * Wide hourly strip: the big temperature on the left, icon and texts on the right, and hourly
     * columns below. It needs the same data as renderToday, and without it returns a transparent
     * masked bitmap.
     */
    public static Bitmap renderHourly(Context context, WeatherResponse response) {
        Bitmap result = Bitmap.createBitmap(1087, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (response != null && response.getCurrent() != null && response.getHourly() != null && response.getDaily() != null && response.getDaily().size() > 0) {
            // Flag 2 picks the "_2" background variant for the wider layout.
            Bitmap background = loadBackground(context, response, 2);
            canvas.drawBitmap(background, null, new Rect(0, 0, 1087, 512), null);
            canvas.drawColor(Color.parseColor("#21222222"));
            paint.setColor(Color.WHITE);
            paint.setTextSize(46.0f);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Medium-11.ttf"));
            canvas.drawText(response.getTimezone(), 55.0f, 90.0f, paint);
            long now = System.currentTimeMillis() / 1000;
            boolean current = false;
            float currentTemp = 0;
            for (HourlyWeather hourlyWeather : response.getHourly()) {
                if (hourlyWeather.getTime() >= now) {
                    current = true;
                    currentTemp = hourlyWeather.getTemp();
                    canvas.drawBitmap(loadIcon(context, hourlyWeather.getWeather().get(0)), null, new Rect(970, 60, 1025, 115), null);
                    paint.setTextSize(43.0f);
                    // Right alignment anchors the description and high/low so they end at x =
                    // 1032. The big temperature later switches back to left.
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(hourlyWeather.getWeather().get(0).getDescription(), 1032.0f, 172.0f, paint);
                    DailyTemp dailyTemp = response.getDaily().get(0).getTemp();
                    canvas.drawText("H:" + formatTemperature(context, dailyTemp.getMax()) + " L:" + formatTemperature(context, dailyTemp.getMin()), 1032.0f, 232.0f, paint);
                    break;
                }
            }
            if (!current && response.getCurrent().getConditions() != null && response.getCurrent().getConditions().size() > 0) {
                canvas.drawBitmap(loadIcon(context, response.getCurrent().getConditions().get(0)), null, new Rect(970, 60, 1025, 115), null);
                paint.setTextSize(43.0f);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(response.getCurrent().getConditions().get(0).getDescription(), 1032.0f, 172.0f, paint);
                DailyTemp dailyTemp = response.getDaily().get(0).getTemp();
                canvas.drawText("H:" + formatTemperature(context, dailyTemp.getMax()) + " L:" + formatTemperature(context, dailyTemp.getMin()), 1032.0f, 232.0f, paint);
                currentTemp = response.getCurrent().getCurrentTemp();
            }
            // This loop compares in milliseconds with a strict greater-than, unlike the header
            // loop's seconds and >=. So an entry exactly at now can feed the header but is skipped
            // as a column.
            long currentTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            // Starting at -1 lets the pre-increment give 0 for the first column; each column then
            // moves right by count × 181 pixels.
            int count = -1;
            for (HourlyWeather hourlyWeather : response.getHourly()) {
                if (hourlyWeather.getTime() * 1000L > currentTime) {
                    calendar.setTimeInMillis(hourlyWeather.getTime() * 1000L);
                    drawHourlyColumn(canvas, paint, ++count * 181, 256, 0, WidgetUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)), formatTemperature(context, hourlyWeather.getTemp()), loadIcon(context, hourlyWeather.getWeather().get(0)));
                    // add a sunrise or sunset column when it falls within the hour after this entry
                    long sunriseDiff = hourlyWeather.getTime() - response.getCurrent().getSunrise();
                    long sunsetDiff = hourlyWeather.getTime() - response.getCurrent().getSunset();
                    // A diff between -3600 and 0 means sunrise lies within the hour starting at
                    // this entry's time. Example: an entry at 06:00 with sunrise at 06:25 gives
                    // -1500, so an extra "06:25" column follows, using the sunrise icon and this
                    // entry's temperature. The else-if lets sunrise win over sunset, and both
                    // times come from current.
                    if (sunriseDiff <= 0 && sunriseDiff >= -3600) {
                        ++count;
                        calendar.setTimeInMillis(response.getCurrent().getSunrise() * 1000L);
                        drawHourlyColumn(canvas, paint, count * 181, 256, 0, WidgetUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + WidgetUtils.padTwoDigits(calendar.get(Calendar.MINUTE)), formatTemperature(context, hourlyWeather.getTemp()), WidgetUtils.loadAssetBitmap(context, "weather/ic_sunrise.png"));
                    } else if (sunsetDiff <= 0 && sunsetDiff >= -3600) {
                        ++count;
                        calendar.setTimeInMillis(response.getCurrent().getSunset() * 1000L);
                        drawHourlyColumn(canvas, paint, count * 181, 256, 0, WidgetUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + WidgetUtils.padTwoDigits(calendar.get(Calendar.MINUTE)), formatTemperature(context, hourlyWeather.getTemp()), WidgetUtils.loadAssetBitmap(context, "weather/ic_sunset.png"));
                    }
                    // The loop ends when the column index equals 6, with sunrise and sunset
                    // columns counting as well.
                    if (count == 6) {
                        break;
                    }
                }
            }
            paint.setTextSize(140.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light-08.ttf"));
            canvas.drawText(formatTemperature(context, currentTemp), 55.0f, 235.0f, paint);
        }
        // clip the image to rounded corners
        Bitmap maskBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas maskCanvas = new Canvas(maskBitmap);
        paint.setAlpha(255);
        maskCanvas.drawRoundRect(0, 0, result.getWidth(), result.getHeight(), 60f, 60f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }

    /**
     * Tall card combining the header, an hourly band between two dividers and daily rows below. It
     * needs more than six daily entries; with fewer, only the mask is applied to a transparent
     * bitmap.
     */
    public static Bitmap renderDetailed(Context context, WeatherResponse response) {
        Bitmap result = Bitmap.createBitmap(1087, 1140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (response != null && response.getCurrent() != null && response.getHourly() != null && response.getDaily() != null && response.getDaily().size() > 6) {
            Bitmap background = loadBackground(context, response, 2);
            canvas.drawBitmap(background, null, new Rect(0, 0, 1087, 1140), null);
            canvas.drawColor(Color.parseColor("#21222222"));
            paint.setColor(Color.WHITE);
            paint.setTextSize(46.0f);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Medium-11.ttf"));
            canvas.drawText(response.getTimezone(), 55.0f, 90.0f, paint);
            long now = System.currentTimeMillis() / 1000;
            float currentTemp = 0;
            boolean current = false;
            for (HourlyWeather hourlyWeather : response.getHourly()) {
                if (hourlyWeather.getTime() >= now) {
                    current = true;
                    currentTemp = hourlyWeather.getTemp();
                    canvas.drawBitmap(loadIcon(context, hourlyWeather.getWeather().get(0)), null, new Rect(970, 60, 1025, 115), null);
                    paint.setTextSize(43.0f);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(hourlyWeather.getWeather().get(0).getDescription(), 1032.0f, 172.0f, paint);
                    DailyTemp dailyTemp = response.getDaily().get(0).getTemp();
                    canvas.drawText("H:" + formatTemperature(context, dailyTemp.getMax()) + " L:" + formatTemperature(context, dailyTemp.getMin()), 1032.0f, 232.0f, paint);
                    break;
                }
            }
            if (!current && response.getCurrent().getConditions() != null && response.getCurrent().getConditions().size() > 0) {
                canvas.drawBitmap(loadIcon(context, response.getCurrent().getConditions().get(0)), null, new Rect(970, 60, 1025, 115), null);
                paint.setTextSize(43.0f);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(response.getCurrent().getConditions().get(0).getDescription(), 1032.0f, 172.0f, paint);
                DailyTemp dailyTemp = response.getDaily().get(0).getTemp();
                canvas.drawText("H:" + formatTemperature(context, dailyTemp.getMax()) + " L:" + formatTemperature(context, dailyTemp.getMin()), 1032.0f, 232.0f, paint);
                currentTemp = response.getCurrent().getCurrentTemp();
            }
            // A semi-transparent white stroke draws dividers at y = 317 and y = 620, framing the
            // hourly band.
            paint.setColor(Color.parseColor("#50ffffff"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(4.0f);
            canvas.drawLine(55.0f, 317.0f, 1032.0f, 317.0f, paint);
            canvas.drawLine(55.0f, 620.0f, 1032.0f, 620.0f, paint);
            // The paint returns to fill style before any further drawing, since stroke style would
            // outline the text glyphs.
            paint.setStyle(Paint.Style.FILL);
            long currentTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            int count = -1;
            for (HourlyWeather hourlyWeather : response.getHourly()) {
                if (hourlyWeather.getTime() * 1000L > currentTime) {
                    calendar.setTimeInMillis(hourlyWeather.getTime() * 1000L);
                    // Top 322 with offsetY 20 places the hourly band between the two dividers.
                    drawHourlyColumn(canvas, paint, ++count * 181, 322, 20, WidgetUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)), formatTemperature(context, hourlyWeather.getTemp()), loadIcon(context, hourlyWeather.getWeather().get(0)));
                    // add a sunrise or sunset column when it falls within the hour after this entry
                    long sunriseDiff = hourlyWeather.getTime() - response.getCurrent().getSunrise();
                    long sunsetDiff = hourlyWeather.getTime() - response.getCurrent().getSunset();
                    if (sunriseDiff <= 0 && sunriseDiff >= -3600) {
                        ++count;
                        calendar.setTimeInMillis(response.getCurrent().getSunrise() * 1000L);
                        drawHourlyColumn(canvas, paint, count * 181, 322, 20, WidgetUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + WidgetUtils.padTwoDigits(calendar.get(Calendar.MINUTE)), formatTemperature(context, hourlyWeather.getTemp()), WidgetUtils.loadAssetBitmap(context, "weather/ic_sunrise.png"));
                    } else if (sunsetDiff <= 0 && sunsetDiff >= -3600) {
                        ++count;
                        calendar.setTimeInMillis(response.getCurrent().getSunset() * 1000L);
                        drawHourlyColumn(canvas, paint, count * 181, 322, 20, WidgetUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + WidgetUtils.padTwoDigits(calendar.get(Calendar.MINUTE)), formatTemperature(context, hourlyWeather.getTemp()), WidgetUtils.loadAssetBitmap(context, "weather/ic_sunset.png"));
                    }
                    if (count == 6) {
                        break;
                    }
                }
            }
            // Daily entry 0 already fed the header's high and low, so rows start at index 1. The
            // break at 5 limits the list to five rows, at tops 632, 727, 822, 917 and 1012.
            for (int i = 1; i < response.getDaily().size(); i++) {
                drawDailyRow(context, canvas, paint, 632 + (i - 1) * 95, response.getDaily().get(i));
                if (i == 5) {
                    break;
                }
            }
            // drawDailyRow can leave the paint light blue at size 35, so the colour is restored to
            // white before the big temperature.
            paint.setColor(Color.WHITE);
            paint.setTextSize(140.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light-08.ttf"));
            canvas.drawText(formatTemperature(context, currentTemp), 55.0f, 235.0f, paint);
        }
        // This card is cut by an asset image whose alpha decides which pixels stay, rather than a
        // drawn rounded rectangle. The image is drawn unscaled at the origin.
        Bitmap mask = WidgetUtils.loadAssetBitmap(context, "mark/im_mark_weather3.png");
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return result;
    }
}
