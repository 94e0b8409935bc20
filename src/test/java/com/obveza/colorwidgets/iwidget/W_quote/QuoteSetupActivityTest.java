/*
 * Checks that a new quote starts from the first saying and first author in the resource arrays and
 * renders fully opaque away from its text. It then walks a quote from tile 6 through choosing a
 * size by swiping, picking a colour and placing the widget.
 */
package com.obveza.colorwidgets.iwidget.W_quote;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_quote.render.QuoteRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class QuoteSetupActivityTest {

    @Test
    public void newQuoteIsTheFirstSayingOnAnOpaqueGradient() {
        // Built directly rather than from a tile, so the settings hold the defaults the activity
        // sets for a new quote.
        QuoteSetupActivity activity = Robolectric.buildActivity(QuoteSetupActivity.class).setup().get();
        assertEquals(activity.getResources().getStringArray(R.array.arr_quote_sentence)[0], activity.settings.getQuote());
        assertEquals(activity.getResources().getStringArray(R.array.quote_author)[0], activity.settings.getAuthor());

        Bitmap quote = QuoteRenderer.createQuoteBitmap(activity, activity.settings);
        // halfway along the gradient, clear of the text
        assertEquals(255, Color.alpha(quote.getPixel(30, 482)));
    }

    @Test
    public void aQuoteRunsFromItsTileToThePlacedWidget() {
        QuoteSetupActivity quote = fromTile(6, QuoteSetupActivity.class);

        // swiping the previews to the last page picks size 3
        RecyclerView previews = quote.findViewById(R.id.rv_preview);
        previews.smoothScrollToPosition(2);
        // Idling lets the smooth scroll settle; position 2 is expected to give size 3.
        idle(2000);
        assertEquals(3, quote.settings.getSize());

        quote.onSettingQuote(null);
        // Position 3 on the second tab is expected to store the third colorNumberList entry.
        settings(quote, SettingQuoteActivity.class, s -> tap(tab(s, 1), 3, R.id.v_color));
        int[] colors = quote.getResources().getIntArray(R.array.colorNumberList);
        assertEquals(colors[2], quote.settings.getColor(quote.getString(R.string.tv_color), 0));

        WidgetConfig stored = add(quote);
        assertEquals(6, stored.getType());
        // At size 3 the placed widget bitmap is 800 pixels wide.
        assertEquals(800, shown(stored.getIdWidget()).getWidth());
    }
}
