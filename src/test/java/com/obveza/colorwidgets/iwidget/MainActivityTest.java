/*
 * Robolectric tests drive the launcher screen and the widget-configure flow from start to finish.
 * The first test builds MainActivity, collects the labels of the LayoutMode tiles under ll_main,
 * and taps a tile to check which setup screen it starts and with what JSON config. The second test
 * places a ProviderTwo widget and runs Configure2Activity, then QuoteSetupActivity. It hands the
 * quote's result back and waits until the widget's image view holds a drawn bitmap. The third test
 * checks that back press opens an AlertDialog whose positive button finishes the activity.
 */
package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.W_note.NoteSetupActivity;
import com.obveza.colorwidgets.iwidget.W_quote.QuoteSetupActivity;
import com.obveza.colorwidgets.iwidget.configure.Configure2Activity;
import com.obveza.colorwidgets.iwidget.custom.LayoutMode;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.provider.ProviderTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks the first child of the first child of the view with id tileId. It assumes the tile
     * and its card are both ViewGroups; another layout would throw a ClassCastException here.
     */
    private static void tapTile(MainActivity activity, int tileId) {
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(tileId)).getChildAt(0);
        card.getChildAt(0).performClick();
    }

    /**
     * Setup screens get their config as JSON in the "data_item_widget" string extra, so Gson turns
     * it back into a WidgetConfig for the assertions.
     */
    private static WidgetConfig configOf(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("data_item_widget"), WidgetConfig.class);
    }

    @Test
    public void launchShowsTwelveTilesThatOpenTheirSetupScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout main = activity.findViewById(R.id.ll_main);
        List<String> labels = new ArrayList<>();
        // Only LayoutMode children count as tiles, and other views under ll_main are skipped. A
        // tile's label is the TextView at child index 1.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof LayoutMode) {
                labels.add(((TextView) ((ViewGroup) main.getChildAt(i)).getChildAt(1)).getText().toString());
            }
        }
        // Twelve tiles are expected, and the first must carry the weather string.
        assertEquals(12, labels.size());
        assertEquals(activity.getString(R.string.weather), labels.get(0));

        // tile 8 is the note
        tapTile(activity, 8);
        // getNextStartedActivity pops the latest intent the activity started, which here is the
        // one from the tile tap.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteSetupActivity.class.getName(), next.getComponent().getClassName());
        // The note tile must hand its setup screen a config whose type is 5.
        assertEquals(5, configOf(next).getType());
    }

    @Test
    public void configureFromTheLauncherDrawsTheSetupResultIntoThatWidget() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget registers a fake placed widget for ProviderTwo with the photo layout. It
        // returns the id the configure screen is then launched with.
        int id = shadowOf(manager).createWidget(ProviderTwo.class, R.layout.layout_photo);
        Configure2Activity configure = Robolectric.buildActivity(Configure2Activity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // Before any row is chosen, the result is already RESULT_CANCELED, so leaving the
        // configure screen early reports a cancel to the launcher.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        // Clearing the started activities makes the lookup below return only what onRowClick(6)
        // starts.
        shadowOf(configure).clearNextStartedActivities();
        configure.onRowClick(6);
        // The same intent object is passed to receiveResult below, so the result matches the
        // request the configure screen is waiting on.
        Intent setup = shadowOf(configure).getNextStartedActivityForResult().intent;
        QuoteSetupActivity quote = Robolectric.buildActivity(QuoteSetupActivity.class, setup).setup().get();
        quote.onAddWidget(null);
        // Feeds the quote screen's result code and intent back into the configure activity, as the
        // framework would when the started activity returns.
        shadowOf(configure).receiveResult(setup, shadowOf(quote).getResultCode(), shadowOf(quote).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The first stored widget entry must carry the placed widget's id.
        assertEquals(id, AppPrefs.loadWidgets(configure).get(0).getIdWidget());

        ImageView view = shadowOf(manager).getViewFor(id).findViewById(R.id.im_photo);
        // Polls up to 100 times, 100 ms apart, for about 10 s in total. After each pause it idles
        // the main looper and fetches the view again, until the image is a BitmapDrawable.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            view = shadowOf(manager).getViewFor(id).findViewById(R.id.im_photo);
        }
        // The quote's wide drawing, not the error image.
        assertEquals(1087, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backShowsTheExitDialogAndConfirmingClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The back press must show a dialog and must not finish the activity yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
