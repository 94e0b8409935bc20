/*
 * Tests ViewNative, the in-house ad view fed by the app list in AdConfig. waitForAd builds a view
 * and polls until it has a child or stops being visible, so every case ends with either an ad
 * drawn or the view gone. The cases cover an empty config, zero weights, weighted choice and
 * leaving out a clicked app.
 */
package com.obveza.colorwidgets.iwidget.rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.rm.nativenew.ViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewNativeTest {

    private static ViewNative waitForAd(Activity activity) throws InterruptedException {
        ViewNative view = new ViewNative(activity);
        // Polls at most 500 times at 20 ms, idling the main looper, and stops early once a child
        // is added or the view is no longer VISIBLE.
        for (int i = 0; i < 500 && view.getChildCount() == 0 && view.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    @Test
    public void showsTheStoredAdsLeavingOutClickedOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing stored: nothing to show.
        assertEquals(View.GONE, waitForAd(activity).getVisibility());
        // Weights all 0 (none given): nothing to draw either.
        AdConfig.loadConfig(activity, "{\"apps\":[{\"pkg\":\"app.three\",\"title\":\"Three\"}]}");
        assertEquals(View.GONE, waitForAd(activity).getVisibility());

        // An app of weight 0 is never the one drawn.
        AdConfig.loadConfig(activity, "{\"adm\":true,\"gone\":[\"some.other.app\"],\"apps\":["
                + "{\"pkg\":\"app.one\",\"title\":\"One\",\"content\":\"first\",\"num\":0},"
                + "{\"pkg\":\"app.two\",\"title\":\"Two\",\"content\":\"second\",\"num\":1}]}");
        ViewNative view = waitForAd(activity);
        TextView title = view.findViewById(R.id.tv_title);
        assertEquals("Two", title.getText().toString());

        // Once clicked it is left out, and with nothing else to show the view goes.
        view.findViewById(R.id.tv_action).performClick();
        // Tapping the action button adds the package to the excluded list.
        assertTrue(AdConfig.getExcludedPackages(activity).contains("app.two"));
        // A config holding only the clicked app leaves nothing to show, so the view must be GONE.
        AdConfig.loadConfig(activity, "{\"apps\":[{\"pkg\":\"app.two\",\"title\":\"Two\",\"num\":1}]}");
        assertEquals(View.GONE, waitForAd(activity).getVisibility());
    }
}
