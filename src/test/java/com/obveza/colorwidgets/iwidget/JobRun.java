package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

/** Steps the widget jobs' tests share: the home tile, the settings round trip, Add and the placed widget. */
public final class JobRun {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the home tile of the type on MainActivity and starts the setup screen it opens. */
    public static <T extends Activity> T fromTile(int type, Class<T> setup) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onRowClick(type);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(setup.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(setup, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the settings screen the setup screen asked for, lets edit change it, applies it. */
    public static <S extends BaseSettingActivity> S settings(Activity setup, Class<S> screen, Consumer<S> edit) {
        ShadowActivity.IntentForResult request = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        S settings = Robolectric.buildActivity(screen, request.intent).setup().get();
        idle();
        edit.accept(settings);
        settings.onApply(null);
        shadowOf(setup).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        return settings;
    }

    /** Opens tab index of a settings screen and taps view id in the row at position. */
    public static void tap(BaseSettingActivity settings, int tab, int position, int id) {
        ((ViewGroup) settings.findViewById(R.id.view_tab)).getChildAt(tab).performClick();
        idle();
        RecyclerView list = settings.recyclerView;
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /** Presses Add on a launcher that pins widgets; returns the last stored config (null: none). */
    public static WidgetConfig add(Activity setup) {
        shadowOf(AppWidgetManager.getInstance(setup)).setRequestPinAppWidgetSupported(true);
        setup.findViewById(R.id.tv_add_widget).performClick();
        idle();
        ArrayList<WidgetConfig> widgets = AppPrefs.loadWidgets(setup);
        return widgets.isEmpty() ? null : widgets.get(widgets.size() - 1);
    }

    /** The placed widget's image view once the provider has drawn it. */
    public static ImageView placed(int widgetId) throws InterruptedException {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(
                RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 100; i++) {
            View view = manager.getViewFor(widgetId);
            ImageView image = view == null ? null : view.findViewById(R.id.im_photo);
            if (image != null && image.getDrawable() instanceof BitmapDrawable) {
                return image;
            }
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("widget " + widgetId + " not drawn");
    }

    public static Bitmap bitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Taps the placed widget and starts the screen its click intent opens. */
    public static <T extends Activity> T tapWidget(ImageView image, Class<T> setup) {
        image.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(setup.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(setup, intent).setup().get();
        idle();
        return activity;
    }
}
