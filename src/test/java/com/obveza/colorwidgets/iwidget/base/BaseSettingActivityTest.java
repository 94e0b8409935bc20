package com.obveza.colorwidgets.iwidget.base;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BaseSettingActivityTest {

    /** An editor with every tab the settings screens use. */
    public static class EditorActivity extends BaseSettingActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setupTabs(new int[]{R.string.bg_color, R.string.color, R.string.tv_color, R.string.font,
                    R.string.font_2, R.string.avatar, R.string.icon});
        }
    }

    private EditorActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("data_item_widget", new Gson().toJson(new WidgetConfig(1)));
        activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_color);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void openTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.view_tab)).getChildAt(index).performClick();
        idle();
    }

    private void tap(int position, int viewId) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void tabsChangeTheConfigAndApplyReturnsItAsJson() throws Exception {
        int[] colors = activity.getResources().getIntArray(R.array.colorNumberList);
        ColorStyle scheme = ClockBitmapRenderer.createColorSchemes().get(0);
        String bgKey = activity.getString(R.string.bg_color);

        // background tab: the colour wheel, add image, the schemes, then the colours
        idle();
        tap(0, R.id.v_color);
        idle();
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        View picker = ((ViewGroup) wheel.findViewById(android.R.id.custom)).getChildAt(0);
        // a touch at the wheel's right edge picks pure red
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2f, 0));
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, activity.settings.getColor(bgKey, 0));

        tap(2, R.id.v_color);
        assertEquals(scheme.colorStart, activity.settings.getColorBgTop());
        assertEquals(scheme.colorCenter, activity.settings.getColorBgCenter());
        assertEquals(scheme.colorEnd, activity.settings.getColorBgBottom());
        assertEquals(-1, activity.settings.getColor(bgKey, 0));
        tap(2 + ClockBitmapRenderer.createColorSchemes().size(), R.id.v_color);
        assertEquals(colors[0], activity.settings.getColor(bgKey, 0));

        // the "color" tab stores under the background key, other colour tabs under their own
        openTab(1);
        tap(2, R.id.v_color);
        assertEquals(colors[1], activity.settings.getColor(bgKey, 0));
        openTab(2);
        tap(3, R.id.v_color);
        assertEquals(colors[2], activity.settings.getColor(activity.getString(R.string.tv_color), 0));

        String[] fonts = activity.getAssets().list("fonts");
        openTab(3);
        tap(0, R.id.tv_font);
        openTab(4);
        tap(1, R.id.tv_font);
        assertEquals(fonts[0], activity.settings.getFont());
        assertEquals(fonts[1], activity.settings.getFontTvDay());

        openTab(5);
        tap(1, R.id.im_avatar);
        assertEquals("", activity.settings.getAvatar());

        openTab(6);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        tap(0, R.id.v_color);
        assertTrue(activity.settings.getIconItems().size() > 0);

        activity.onApply(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WidgetConfig result = new Gson().fromJson(shadowOf(activity).getResultIntent()
                .getStringExtra("data_item_widget"), WidgetConfig.class);
        assertEquals(colors[1], result.getColor(bgKey, 0));
        assertEquals(fonts[1], result.getFontTvDay());
        assertEquals(activity.settings.getIconItems().get(0).data, result.getIconItems().get(0).data);
        assertNull(result.getBgImage());
    }

    @Test
    public void aGalleryPickIsCroppedIntoTheBackground() throws Exception {
        idle();
        int cells = list.getAdapter().getItemCount();
        tap(1, R.id.v_color);
        ShadowActivity editor = shadowOf(activity);
        ShadowActivity.IntentForResult gallery = editor.getNextStartedActivityForResult();
        assertEquals(301, gallery.requestCode);

        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropRequest = editor.getNextStartedActivityForResult().intent;

        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(1)).performClick();
        editor.receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // a size-1 background is cut square, at most 512 px, and kept under the background folder
        String path = activity.settings.getBgImage();
        assertTrue(path.contains("/" + activity.getString(R.string.bg_color) + "/" + activity.getString(R.string.bg_color) + "1_"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        assertEquals(cells + 1, list.getAdapter().getItemCount());
    }
}
