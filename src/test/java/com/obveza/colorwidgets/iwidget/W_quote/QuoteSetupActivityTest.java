package com.obveza.colorwidgets.iwidget.W_quote;

import static com.obveza.colorwidgets.iwidget.JobRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_quote.render.QuoteRenderer;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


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

    @Test
    public void aQuoteRunsFromItsTileToThePlacedWidgetAndTheTickMovesItOn() throws Exception {
        QuoteSetupActivity quote = fromTile(6, QuoteSetupActivity.class);
        String[] sentences = quote.getResources().getStringArray(R.array.arr_quote_sentence);

        // swiping the previews to the last page picks size 3
        RecyclerView previews = quote.findViewById(R.id.rv_preview);
        previews.smoothScrollToPosition(2);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(3, quote.settings.getSize());

        quote.onSettingQuote(null);
        int[] colors = quote.getResources().getIntArray(R.array.colorNumberList);
        settings(quote, SettingQuoteActivity.class, s -> tap(s, 1, 3, R.id.v_color));
        assertEquals(colors[2], quote.settings.getColor(quote.getString(R.string.tv_color), 0));

        WidgetConfig stored = add(quote);
        assertEquals(6, stored.getType());
        ImageView widget = placed(stored.getIdWidget());
        Bitmap first = bitmap(widget);
        assertEquals(800, first.getWidth());

        new MyTimerBroadcast().onReceive(quote, new Intent());
        WidgetConfig ticked = AppPrefs.loadWidgets(quote).get(0);
        assertEquals(1, ticked.getQuoteIndex());
        assertEquals(sentences[1], ticked.getQuote());
        assertFalse(first.sameAs(bitmap(placed(stored.getIdWidget()))));
    }
}
