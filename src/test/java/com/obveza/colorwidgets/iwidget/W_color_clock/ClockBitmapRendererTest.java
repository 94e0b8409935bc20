/*
 * Tests the colour clock renderer with a config built by config(zone) for a city in the given time
 * zone. The first test picks an Etc/GMT zone where it is now 15:xx and checks that 24-hour and
 * 12-hour renders differ. The second test renders eight styles at each of sizes 1 to 3. It checks
 * dimensions, a transparent corner and a blue top edge, and that all eight drawings differ per
 * size. It also checks that style 7 changes once weather data is saved.
 */
package com.obveza.colorwidgets.iwidget.W_color_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClockBitmapRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WidgetConfig config(String zone) {
        WidgetConfig config = new WidgetConfig(1);
        // Only the zone argument of City is filled; the other fields are empty strings.
        config.setClockItem(new City("", "", zone, "", ""));
        config.setColorBgTop(Color.BLUE);
        config.setColorBgCenter(-1);
        config.setColorBgBottom(-1);
        config.setColorText(Color.WHITE);
        config.setFont("Arial.ttf");
        config.setFontTvDay("dancing.ttf");
        return config;
    }

    private static int hash(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.hashCode(pixels);
    }

    @Test
    public void timeFollowsTheTwelveOrTwentyFourHourSetting() {
        // the city's zone is one where it is now 15:xx, so the two forms differ
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Hours to add to UTC so the local hour is 15, normalised to 0..23. For example, at 20:00
        // UTC, (15 − 20) % 24 is −5, and adding 24 and taking % 24 gives 19.
        int offset = ((15 - utcHour) % 24 + 24) % 24;
        // Shifts the offset into −9..14, all of which have Etc/GMT zones. The 19 above becomes −5.
        if (offset > 14) offset -= 24;
        // Etc/GMT names invert the sign, so UTC−5 is "Etc/GMT+5" and UTC+3 is "Etc/GMT-3".
        String zone = offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        WidgetConfig config = config(zone);

        // The time format is stored in preferences and read by the renderer at draw time, so it
        // must be saved before each render.
        AppPrefs.saveTimeFormat24h(context, true);
        Bitmap hour24 = ClockBitmapRenderer.render(context, 1, config);
        AppPrefs.saveTimeFormat24h(context, false);
        Bitmap hour12 = ClockBitmapRenderer.render(context, 1, config);
        // At 15:xx the 24-hour clock shows 15 and the 12-hour clock shows 3, so the two bitmaps
        // must differ.
        assertFalse(hour24.sameAs(hour12));
    }

    @Test
    public void eachStyleDrawsItsOwnClockAtEachSizeAndStyleSevenShowsTheWeather() {
        WidgetConfig config = config("Europe/Paris");
        for (int size = 1; size <= 3; size++) {
            HashSet<Integer> drawings = new HashSet<>();
            for (int style = 0; style < 8; style++) {
                Bitmap bitmap = ClockBitmapRenderer.render(context, size, style, config);
                // Size 1 is 512 px wide and sizes 2 and 3 are 800 px. Size 2 is 377 px tall, and
                // the others are square.
                assertEquals(size == 1 ? 512 : 800, bitmap.getWidth());
                assertEquals(size == 2 ? 377 : bitmap.getWidth(), bitmap.getHeight());
                // rounded corners, the background colour inside
                assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
                // Two pixels down at the horizontal centre, the top background colour must show
                // through unchanged.
                assertEquals(Color.BLUE, bitmap.getPixel(bitmap.getWidth() / 2, 2));
                drawings.add(hash(bitmap));
            }
            assertEquals(8, drawings.size());
        }

        Bitmap noWeather = ClockBitmapRenderer.render(context, 1, 7, config);
        // A minimal weather response for Paris, with the current time as dt, 21.5 degrees and one
        // clear-sky entry.
        WeatherResponse weather = new Gson().fromJson("{\"timezone\":\"Europe/Paris\",\"current\":{\"dt\":"
                + System.currentTimeMillis() / 1000 + ",\"temp\":21.5,\"weather\":[{\"id\":800,\"icon\":\"01d\","
                + "\"description\":\"clear sky\"}]}}", WeatherResponse.class);
        AppPrefs.saveWeatherData(context, weather);
        // Style 7 reads the saved weather when it renders, so the same config draws differently
        // once weather is stored.
        assertFalse(noWeather.sameAs(ClockBitmapRenderer.render(context, 1, 7, config)));
    }
}
