/*
 * Renders the day-counter widget from a fixed WidgetConfig under Robolectric and compares bitmaps
 * pixel for pixel. The first test checks that each of the four layouts draws something distinct
 * from the bare background, and from every other layout, at two sizes. The second checks that a
 * count started at the present moment renders identically whether the default time zone is UTC or
 * west of it.
 */
package com.obveza.colorwidgets.iwidget.W_daycounter.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayCounterRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The top, centre and bottom background colours are all the same, so the background is one
     * flat colour and any difference between bitmaps comes from what the counter draws.
     */
    private static WidgetConfig config(long start) {
        WidgetConfig config = new WidgetConfig(1);
        config.setColorBgTop(Color.rgb(30, 60, 160));
        config.setColorBgCenter(Color.rgb(30, 60, 160));
        config.setColorBgBottom(Color.rgb(30, 60, 160));
        config.setColorText(Color.WHITE);
        config.setFont("HelveticaNeue-UltraLight-06.ttf");
        config.setTitle("Together");
        config.setTime(start);
        return config;
    }

    @Test
    public void eachOfTheFourLayoutsDrawsFromTheConfig() {
        // The start is 400 days back: 400 × 24 × 3600000 = 34,560,000,000 ms, so every layout has
        // a count well above zero to draw.
        WidgetConfig config = config(System.currentTimeMillis() - 400L * 24 * 3600000);

        // a layout number past 3 draws the background alone
        Bitmap background = DayCounterRenderer.renderBitmap(context, 1, 4, config);
        Bitmap[] layouts = new Bitmap[4];
        for (int layout = 0; layout < 4; layout++) {
            config.setClockStyle(layout);
            layouts[layout] = DayCounterRenderer.renderDefault(context, 1, config);
            assertEquals(800, layouts[layout].getHeight());
            assertFalse("layout " + layout, layouts[layout].sameAs(background));
            for (int other = 0; other < layout; other++) {
                assertFalse(layout + " vs " + other, layouts[layout].sameAs(layouts[other]));
            }
            // For every layout, size 2 is expected to be 377 pixels high, against 800 for size 1.
            assertEquals(377, DayCounterRenderer.renderDefault(context, 2, config).getHeight());
        }
    }

    @Test
    public void aStartTodayCountsNoTimeWestOfUtcAsInUtc() {
        WidgetConfig config = config(System.currentTimeMillis());
        TimeZone zone = TimeZone.getDefault();
        try {
            // the years-months-days and the months-and-days layouts
            for (int layout = 2; layout <= 3; layout++) {
                // UTC is set inside the loop because the previous pass leaves the default at New
                // York.
                TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
                Bitmap utc = DayCounterRenderer.renderBitmap(context, 1, layout, config);
                TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
                assertTrue("layout " + layout, utc.sameAs(DayCounterRenderer.renderBitmap(context, 1, layout, config)));
            }
        } finally {
            // Restores the JVM-wide default zone so later tests in the same process do not run
            // under New York time.
            TimeZone.setDefault(zone);
        }
    }
}
