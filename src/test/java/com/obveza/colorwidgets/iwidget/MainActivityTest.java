package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.W_note.NoteSetupActivity;
import com.obveza.colorwidgets.iwidget.configure.Configure3Activity;
import com.obveza.colorwidgets.iwidget.custom.LayoutMode;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void tapTile(MainActivity activity, int tileId) {
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(tileId)).getChildAt(0);
        card.getChildAt(0).performClick();
    }

    private static WidgetConfig configOf(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("data_item_widget"), WidgetConfig.class);
    }

    @Test
    public void launchShowsTwelveTilesThatOpenTheirSetupScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout main = activity.findViewById(R.id.ll_main);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof LayoutMode) {
                labels.add(((TextView) ((ViewGroup) main.getChildAt(i)).getChildAt(1)).getText().toString());
            }
        }
        assertEquals(12, labels.size());
        assertEquals(activity.getString(R.string.weather), labels.get(0));

        // tile 8 is the note
        tapTile(activity, 8);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteSetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, configOf(next).getType());
    }

    @Test
    public void configureActivityKeepsItsSizeForThePlacedWidget() {
        Intent launch = new Intent().putExtra("appWidgetId", 42);
        Configure3Activity activity = Robolectric.buildActivity(Configure3Activity.class, launch).setup().get();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the splash it may open first
        }
        // the world clock (tile 2) refuses size 3
        tapTile(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.size_not_support), ShadowToast.getTextOfLatestToast());

        tapTile(activity, 8);
        WidgetConfig config = configOf(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, config.getSize());
        assertEquals(42, config.getIdWidget());
    }
}
