package com.obveza.colorwidgets.iwidget.W_quote;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_quote.render.QuoteRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuoteSetupActivityTest {

    @Test
    public void newQuoteIsTheFirstSayingOnAnOpaqueGradient() {
        QuoteSetupActivity activity = Robolectric.buildActivity(QuoteSetupActivity.class).setup().get();
        assertEquals(activity.getResources().getStringArray(R.array.arr_quote_sentence)[0], activity.settings.getQuote());
        assertEquals(activity.getResources().getStringArray(R.array.quote_author)[0], activity.settings.getAuthor());

        Bitmap quote = QuoteRenderer.createQuoteBitmap(activity, activity.settings);
        // halfway along the gradient, clear of the text
        assertEquals(255, Color.alpha(quote.getPixel(30, 482)));
    }
}
