package com.obveza.colorwidgets.iwidget.W_count_down.render;

import static org.junit.Assert.assertArrayEquals;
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

@RunWith(RobolectricTestRunner.class)
public class CountdownImageRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The config CountDownActivity gives a new countdown, aimed at the given time. */
    private Bitmap render(int size, long target) {
        WidgetConfig config = new WidgetConfig(size);
        config.setColorBgTop(Color.rgb(30, 60, 160));
        config.setColorBgCenter(Color.rgb(60, 30, 160));
        config.setColorBgBottom(Color.rgb(160, 30, 60));
        config.setColorText(Color.WHITE);
        config.setFont("HelveticaNeue-CondensedBlack-10.ttf");
        config.setFontTvDay("HelveticaNeue-UltraLight-06.ttf");
        config.setTime(target);
        return CountdownImageRenderer.renderCountdownImage(context, size, config);
    }

    @Test
    public void futureTargetIsDrawnWithItsRemainingUnits() {
        // 40 days, 3 hours and 5 minutes ahead (plus half a minute of slack): counted from
        // 1 January that is 1 month and 9 days.
        long target = System.currentTimeMillis() + ((40L * 24 + 3) * 60 + 5) * 60000 + 30000;
        // Fields are years, months, days, hours and minutes. The 30 s slack keeps minutes at 5
        // despite time passing between calls.
        assertArrayEquals(new int[]{0, 1, 9, 3, 5}, CountdownImageRenderer.splitRemaining(target));
        // 400 days more makes the years field 1.
        long later = target + 400L * 24 * 3600000;
        assertEquals(1, CountdownImageRenderer.splitRemaining(later)[0]);
        // four 365-day years, one of them taking a leap day, are four years and nothing more
        assertArrayEquals(new int[]{4, 0, 0, 0, 0},
                CountdownImageRenderer.splitRemaining(System.currentTimeMillis() + 4 * 365L * 24 * 3600000 + 30000));

        Bitmap square = render(1, target);
        assertEquals(800, square.getHeight());
        // rounded corner cut away, centre drawn
        assertEquals(0, Color.alpha(square.getPixel(1, 1)));
        // The centre must be opaque.
        assertEquals(255, Color.alpha(square.getPixel(400, 400)));
        assertFalse(square.sameAs(render(1, later)));
        // Size 2 is 377 high, against 800 for size 1.
        assertEquals(377, render(2, target).getHeight());
    }

    @Test
    public void pastTargetIsDrawnAsAllZeros() {
        long now = System.currentTimeMillis();
        // A past target gives all zeros, so any two past targets draw the same image.
        assertArrayEquals(new int[5], CountdownImageRenderer.splitRemaining(now - 3600000));
        Bitmap hourAgo = render(1, now - 3600000);
        assertTrue(hourAgo.sameAs(render(1, now - 2L * 365 * 24 * 3600000)));
        assertFalse(hourAgo.sameAs(render(1, now + 5L * 24 * 3600000)));
    }
}
