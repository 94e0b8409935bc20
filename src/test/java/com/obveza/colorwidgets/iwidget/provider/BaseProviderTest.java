/*
 * Tests how the widget providers draw and delete stored widgets. The first test stores one size-1
 * config for each type 1 to 12 in ProviderOne and one size-2 type-1 config in ProviderTwo. It
 * sends a single update to ProviderOne, then requires every widget's im_photo bitmap to differ
 * from the im_error image. The second test deletes one of two stored widgets and checks the
 * remaining config and the step service.
 */
package com.obveza.colorwidgets.iwidget.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.service.CountStepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WidgetConfig config(int type, int size, int id) {
        WidgetConfig config = new WidgetConfig(size);
        config.setType(type);
        config.setIdWidget(id);
        return config;
    }

    @Test
    public void everyStoredWidgetTypeIsDrawnIntoItsWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // A 40 by 40 PNG under files/Cropped Photo serves as the photo path for every type.
        File photo = new File(context.getFilesDir(), "Cropped Photo/p.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        City tokyo = new City("JPN", "Japan", "Asia/Tokyo", "UTC+09:00", "Tokyo");

        ArrayList<WidgetConfig> list = new ArrayList<>();
        // Every type gets the same full set of cities, photo, texts and colours, so whatever a
        // type draws has data to use.
        for (int type = 1; type <= 12; type++) {
            WidgetConfig config = config(type, 1, widgets.createWidget(ProviderOne.class, R.layout.layout_photo));
            config.setClockItems(new City[]{tokyo, tokyo, tokyo, tokyo});
            config.setPhotoPaths(new String[]{photo.getPath()});
            config.setTitle("Title");
            config.setContent("Text");
            config.setQuote("Quote");
            config.setAuthor("Author");
            config.setColorText(Color.WHITE);
            config.setColorBgTop(Color.BLUE);
            config.setColorBgCenter(-1);
            config.setColorBgBottom(Color.RED);
            // The target time is set one hour ahead of now.
            config.setTime(System.currentTimeMillis() + 3600000L);
            list.add(config);
        }
        // the world clock's grid of four cities
        list.add(config(1, 2, widgets.createWidget(ProviderTwo.class, R.layout.layout_photo)));
        list.get(12).setClockItems(new City[]{tokyo, tokyo, tokyo, tokyo});
        AppPrefs.saveWidgets(context, list);

        // Only ProviderOne gets the update, yet the loop also checks the ProviderTwo widget.
        new ProviderOne().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));

        Bitmap error = BitmapFactory.decodeResource(context.getResources(), R.drawable.im_error);
        for (WidgetConfig config : list) {
            ImageView view = widgets.getViewFor(config.getIdWidget()).findViewById(R.id.im_photo);
            assertNotNull(view);
            Bitmap drawn = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // sameAs compares pixels, and the message names the type that fell back to the error
            // image.
            assertFalse("type " + config.getType(), drawn.sameAs(error));
        }
    }

    @Test
    public void deletingAWidgetRemovesOnlyItsConfigAndStopsTheStepCounter() {
        ArrayList<WidgetConfig> list = new ArrayList<>();
        // Ids 7 and 8 are set directly, without createWidget, and the config with id 8 is the
        // type-7 widget.
        list.add(config(5, 1, 7));
        list.add(config(7, 1, 8));
        AppPrefs.saveWidgets(context, list);
        AppPrefs.saveBoolean(context, "key_step_service", true);

        new ProviderOne().onDeleted(context, new int[]{8});

        ArrayList<WidgetConfig> left = AppPrefs.loadWidgets(context);
        assertEquals(1, left.size());
        assertEquals(7, left.get(0).getIdWidget());
        // After the deletion the step-service flag is off and a stop request for CountStepService
        // has been issued.
        assertFalse(AppPrefs.loadBoolean(context, "key_step_service"));
        assertEquals(CountStepService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
