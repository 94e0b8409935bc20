/*
 * Checks DrawableFactory against the first icon that IconLoader reads. The loader reports through
 * a callback, so the test polls up to 200 times at 10 ms, idling the main looper each time. It
 * then renders drawables into square bitmaps and reads single pixels.
 */
package com.obveza.colorwidgets.iwidget.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.obveza.colorwidgets.iwidget.icon.IconLoader;
import com.obveza.colorwidgets.iwidget.icon.model.IconSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawableFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(Drawable drawable, int size) {
        // The drawable is given bounds equal to the whole size-by-size bitmap before drawing.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void iconFromIconJsonDrawsInItsTint() throws Exception {
        List<ArrayList<IconSet>> loaded = new ArrayList<>();
        IconLoader.loadIcons(context, loaded::add);
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IconSet circle = loaded.get(0).get(0);
        assertEquals("circle", circle.name);

        // the stored icon keeps only its paths, measured to fill the bounds
        Bitmap tinted = draw(DrawableFactory.createIcon(context, circle.paths, Color.RED), 100);
        // At 100 px the centre and the point (50, 2) near the top edge are red, while the corner
        // (3, 3) stays transparent, as a circle filling the bounds would leave it.
        assertEquals(Color.RED, tinted.getPixel(50, 50));
        assertEquals(Color.RED, tinted.getPixel(50, 2));
        assertEquals(0, Color.alpha(tinted.getPixel(3, 3)));

        Drawable cell = DrawableFactory.createIconDrawable(context, circle, 150);
        // The 150 px cell drawable draws the icon white at its centre.
        assertEquals(Color.WHITE, draw(cell, 150).getPixel(75, 75));

        // An empty path list gives no drawable at all.
        assertNull(DrawableFactory.createIcon(context, new ArrayList<>(), Color.RED));
    }
}
