package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivity2Test {

    @Test
    public void failingAdLoadsReturnOkWellBeforeTheTimeout() {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        assertFalse(splash.isFinishing());
        // Both ad networks fail to load; the splash goes on after its 1 s minimum, not at 14 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }
}
