/*
 * Both splash screens are checked to move on once their ad loads fail, after 2.5 s of main-looper
 * time. SplashActivity must finish and start MainActivity, and SplashActivity2 must finish with
 * RESULT_OK.
 */
package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void failingAdLoadsGoOnToMainActivityWellBeforeTheTimeout() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor advances the looper clock by 2.5 s and runs everything due in that span, so the
        // finish checked below happened within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failingAdLoadsReturnOkWellBeforeTheTimeout() {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        // Both ad networks fail to load; the splash goes on within its 1.5 s minimum, long before
        // the 14 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(splash.isFinishing());
        // SplashActivity2 reports back through its result rather than starting MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }
}
