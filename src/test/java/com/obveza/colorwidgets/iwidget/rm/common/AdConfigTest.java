package com.obveza.colorwidgets.iwidget.rm.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static boolean admobIn(Activity activity, Locale country) {
        Locale.setDefault(country);
        return AdConfig.shouldUseAdmob(activity);
    }

    @Test
    public void filterAllowsBeforeItDeniesAndFallsBackToItsDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig.loadConfig(activity, "{\"g\":[\"US\"],\"i\":[\"US\",\"DE\"],\"adm\":false}");
        assertTrue(admobIn(activity, Locale.US));
        assertFalse(admobIn(activity, Locale.GERMANY));
        assertFalse(admobIn(activity, Locale.FRANCE));

        // A broken answer keeps the settings stored before.
        AdConfig.loadConfig(activity, "<html>");
        assertTrue(admobIn(activity, Locale.US));
        AdConfig.loadConfig(activity, "{\"i\":[\"DE\"],\"adm\":true}");
        assertFalse(admobIn(activity, Locale.GERMANY));
        assertTrue(admobIn(activity, Locale.FRANCE));
    }
}
