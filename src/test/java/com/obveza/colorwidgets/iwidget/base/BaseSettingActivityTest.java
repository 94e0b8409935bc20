/*
 * Robolectric tests drive a small editor built on BaseSettingActivity and check what each tap
 * stores in its settings config. The editor starts with a size-1 WidgetConfig passed as JSON, and
 * each test gets a fresh one from setUp. The WidgetJobs helpers idle the looper, switch tabs, tap
 * list cells and answer the gallery and crop screens. The first test walks every tab and then
 * checks the JSON that onApply returns; the second test picks a photo and checks the saved
 * background file.
 */
package com.obveza.colorwidgets.iwidget.base;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BaseSettingActivityTest {

    /** An editor with every tab the settings screens use. */
    public static class EditorActivity extends BaseSettingActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The order of this array fixes the tab indexes used below: 0 bg_color, 1 color, 2
            // tv_color, 3 font, 4 font_2, 5 avatar, 6 icon.
            setupTabs(new int[]{R.string.bg_color, R.string.color, R.string.tv_color, R.string.font,
                    R.string.font_2, R.string.avatar, R.string.icon});
        }
    }

    private EditorActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The config travels as Gson JSON under "data_item_widget", the same key the result intent
        // is read from after onApply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("data_item_widget", new Gson().toJson(new WidgetConfig(1)));
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Every tab shares this one rv_color list; tab() switches the tab and then returns this
        // same view.
        list = activity.findViewById(R.id.rv_color);
    }

    @Test
    public void tabsChangeTheConfigAndApplyReturnsItAsJson() throws Exception {
        // On the background tab, palette colour k sits at position 2 + (number of schemes) + k,
        // after the wheel, add-image and scheme cells.
        int[] colors = activity.getResources().getIntArray(R.array.colorNumberList);
        // Tapping position 2 must apply this first scheme's three colours.
        ColorStyle scheme = ClockBitmapRenderer.createColorSchemes().get(0);
        String bgKey = activity.getString(R.string.bg_color);

        // background tab: the colour wheel, add image, the schemes, then the colours
        idle(100);
        // Position 0 is the wheel cell, and tapping it opens an AlertDialog.
        tap(list, 0, R.id.v_color);
        idle(100);
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        // The colour picker is the first child of the dialog's custom frame.
        View picker = ((ViewGroup) wheel.findViewById(android.R.id.custom)).getChildAt(0);
        // a touch at the wheel's right edge picks pure red
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2f, 0));
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming the dialog stores the picked colour under the bg_color key.
        assertEquals(Color.RED, activity.settings.getColor(bgKey, 0));

        tap(list, 2, R.id.v_color);
        assertEquals(scheme.colorStart, activity.settings.getColorBgTop());
        assertEquals(scheme.colorCenter, activity.settings.getColorBgCenter());
        assertEquals(scheme.colorEnd, activity.settings.getColorBgBottom());
        // Choosing a scheme also resets the plain background colour to -1.
        assertEquals(-1, activity.settings.getColor(bgKey, 0));
        // This is the first palette cell after all the schemes, so it expects colors[0].
        tap(list, 2 + ClockBitmapRenderer.createColorSchemes().size(), R.id.v_color);
        assertEquals(colors[0], activity.settings.getColor(bgKey, 0));

        // the "color" tab stores under the background key, other colour tabs under their own
        tap(tab(activity, 1), 2, R.id.v_color);
        assertEquals(colors[1], activity.settings.getColor(bgKey, 0));
        tap(tab(activity, 2), 3, R.id.v_color);
        assertEquals(colors[2], activity.settings.getColor(activity.getString(R.string.tv_color), 0));

        // Font cells follow the order of assets/fonts: position 0 on the font tab becomes the
        // font, position 1 on font_2 becomes the day-text font.
        String[] fonts = activity.getAssets().list("fonts");
        tap(tab(activity, 3), 0, R.id.tv_font);
        tap(tab(activity, 4), 1, R.id.tv_font);
        assertEquals(fonts[0], activity.settings.getFont());
        assertEquals(fonts[1], activity.settings.getFontTvDay());

        tap(tab(activity, 5), 1, R.id.im_avatar);
        // Position 1 on the avatar tab stores an empty avatar path.
        assertEquals("", activity.settings.getAvatar());

        tap(tab(activity, 6), 0, R.id.v_color);
        assertTrue(activity.settings.getIconItems().size() > 0);

        // onApply must finish with RESULT_OK and the edited config as JSON.
        activity.onApply(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WidgetConfig result = new Gson().fromJson(shadowOf(activity).getResultIntent()
                .getStringExtra("data_item_widget"), WidgetConfig.class);
        // colors[1] wins because the color tab's write came after the palette's colors[0], under
        // the same key.
        assertEquals(colors[1], result.getColor(bgKey, 0));
        assertEquals(fonts[1], result.getFontTvDay());
        assertEquals(activity.settings.getIconItems().get(0).data, result.getIconItems().get(0).data);
        // No image was picked in this test, so the background image stays null.
        assertNull(result.getBgImage());
    }

    @Test
    public void aGalleryPickIsCroppedIntoTheBackground() throws Exception {
        idle(100);
        // The cell count is taken first, so the picked image can be seen to add exactly one cell.
        int cells = list.getAdapter().getItemCount();
        // Position 1 is the add-image cell; it leads to the permission screen and then the gallery
        // request.
        tap(list, 1, R.id.v_color);
        pickAndCrop(activity, Color.RED);

        // a size-1 background is cut square, at most 512 px, and kept under the background folder
        String path = activity.settings.getBgImage();
        assertTrue(path.contains("/" + activity.getString(R.string.bg_color) + "/" + activity.getString(R.string.bg_color) + "1_"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The 1000 by 600 picked photo must come out as a 512 by 512 square.
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        assertEquals(cells + 1, list.getAdapter().getItemCount());
    }
}
