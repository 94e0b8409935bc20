/*
 * One config is rendered with each of the 15 analog face styles. Every face must have a white hub
 * at the centre pixel and a transparent corner. Every face's full pixel array must also hash to a
 * different value.
 */
package com.obveza.colorwidgets.iwidget.W_analog_clock;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obveza.colorwidgets.iwidget.W_analog_clock.clockimage.ClockFaceRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ClockFaceRendererTest {

    @Test
    public void eachFaceStyleDrawsItsOwnFaceWithTheHands() {
        Context context = RuntimeEnvironment.getApplication();
        WidgetConfig config = new WidgetConfig();
        config.setColorBgTop(Color.BLUE);
        config.setColorBgCenter(-1);
        config.setColorBgBottom(-1);
        config.setColorText(Color.YELLOW);
        config.setFont("quicksand.ttf");
        config.setWatchUiId(1);
        HashSet<Integer> faces = new HashSet<>();
        // One buffer is reused for every face. It assumes each face is 800 × 800; a smaller bitmap
        // makes getPixels throw.
        int[] pixels = new int[800 * 800];
        for (int style = 0; style < 15; style++) {
            Bitmap face = ClockFaceRenderer.render(context, style, config);
            // the hub of the hands in the middle, the circle mask outside
            assertEquals(Color.WHITE, face.getPixel(400, 400));
            assertEquals(0, Color.alpha(face.getPixel(20, 20)));
            face.getPixels(pixels, 0, 800, 0, 0, 800, 800);
            // Pixel arrays are compared by hash. Fifteen distinct hashes prove fifteen distinct
            // drawings, though a hash collision could fail the test falsely.
            faces.add(Arrays.hashCode(pixels));
        }
        assertEquals(15, faces.size());
    }
}
