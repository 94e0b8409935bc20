package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Steps the widget jobs share: a home tile's setup screen, a settings screen's result, Add and the placed widget. */
public class WidgetJobs {

    /** Lets the render threads finish and the main looper run what they post. */
    public static void idle(long millis) {
        // Main looper and wall clock advance together in 50 ms rounds: idleFor runs posted
        // main-thread work, and the sleep gives background render threads real time. For example,
        // idle(300) runs six rounds, 1 to 50 runs one, and 0 runs none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrowing unchecked keeps every helper free of a throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until the condition holds (at most 20 s: the machine may be busy). */
    public static void waitFor(BooleanSupplier condition) {
        // 400 rounds of idle(50) make about 20 s. On timeout it returns quietly, so the caller's
        // next lookup or assertion is what fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
    }

    /** MainActivity's tile of the type, and the activity it starts. */
    public static <T extends Activity> T fromTile(int type, Class<T> setup) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tile may first go through Dexter's permission screen, so afterDexter gives the
        // screen that really follows.
        main.onRowClick(type);
        Intent next = afterDexter(main);
        assertEquals(setup.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(setup, next).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Runs Dexter's permission screen, if {@code from} started it, allowing what it asks (Android
     * 13 and later never grant the old storage permissions), and gives what starts next.
     */
    public static Intent afterDexter(Activity from) {
        // Gives the permission check time to post Dexter's start before the started queue is read.
        idle(200);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
            idle(300);
            // Robolectric records the request instead of showing a dialog, so the answer is sent
            // by hand below.
            ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
            if (asked != null) {
                // The old storage permissions stay denied, as newer Android does; every other one
                // is granted.
                String[] granted = Arrays.stream(asked.requestedPermissions)
                        .filter(p -> !p.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                && !p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        .toArray(String[]::new);
                // The grant goes into the app's permission state as well, so later
                // checkSelfPermission calls agree with the result.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
                // Results follow the order of requestedPermissions, since
                // onRequestPermissionsResult pairs them by index.
                int[] results = Arrays.stream(asked.requestedPermissions)
                        .mapToInt(p -> Arrays.asList(granted).contains(p) ? PackageManager.PERMISSION_GRANTED
                                : PackageManager.PERMISSION_DENIED).toArray();
                dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                idle(300);
            }
            // The first read took Dexter's intent off the queue, so this read gives what started
            // after the answer.
            next = shadowOf(from).getNextStartedActivity();
        }
        // Null if nothing was started.
        return next;
    }

    /** The activity that {@code from} started for a result. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the next queued start, so callers must open activities in the order they were
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the settings screen that {@code setup} started, lets edit change it, applies it and hands it back. */
    public static <S extends BaseSettingActivity> void settings(Activity setup, Class<S> screen, Consumer<S> edit) {
        S settings = open(setup, screen);
        edit.accept(settings);
        settings.onApply(null);
        returnResult(setup, settings);
    }

    /** Hands what {@code child} finished with back to the activity that started it. */
    public static void returnResult(Activity from, Activity child) {
        // The child's own intent matches the parent's request, which lets receiveResult reach the
        // right requestCode.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(300);
    }

    /** Answers the gallery request {@code from} made with a picked photo of one colour, then crops it. */
    public static void pickAndCrop(Activity from, int color) throws Exception {
        Intent gallery = afterDexter(from);
        // The colour in the name keeps picks of different colours from overwriting one another.
        File picked = new File(from.getCacheDir(), "picked" + color + ".png");
        // Wider than tall, so the crop has something to cut.
        Bitmap photo = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity is expected to start the crop screen from this answer.
        shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(from);
    }

    /** Confirms the crop screen that {@code from} opened and hands its result back. */
    public static void crop(Activity from) {
        returnResult(from, confirmCrop(shadowOf(from).getNextStartedActivity()));
    }

    /** The crop screen of the request, confirmed. */
    public static UCropActivity confirmCrop(Intent request) {
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        return crop;
    }

    /** Opens the tab of the index on a settings screen; gives the tab's list. */
    public static RecyclerView tab(Activity settings, int index) {
        ((ViewGroup) settings.findViewById(R.id.view_tab)).getChildAt(index).performClick();
        idle(100);
        // All tabs share the one list; its adapter content changes with the tab.
        return settings.findViewById(R.id.rv_color);
    }

    /** The item view at the position of a list, once the list holds it. */
    public static View item(RecyclerView list, int position) {
        // Items may arrive from a background load. If they never do,
        // findViewHolderForAdapterPosition gives null and this throws.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // Only laid-out positions have a view holder.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view of the item at the position of a list (0: the item itself). */
    public static void tap(RecyclerView list, int position, int viewId) {
        View item = item(list, position);
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
    }

    /** Add on a launcher that pins widgets (it places the widget and calls back with its id); the last stored config, null if none. */
    public static WidgetConfig add(BaseWidgetActivity setup) {
        // Makes the shadow accept requestPinAppWidget, which Add goes through.
        shadowOf(AppWidgetManager.getInstance(setup)).setRequestPinAppWidgetSupported(true);
        setup.onAddWidget(null);
        idle(300);
        ArrayList<WidgetConfig> widgets = AppPrefs.loadWidgets(setup);
        // The newest stored config is the last in the list.
        return widgets.isEmpty() ? null : widgets.get(widgets.size() - 1);
    }

    /** The placed widget's image view of the id, once its provider has drawn it. */
    public static ImageView placed(int id) {
        // Until the provider's render finishes, the view may be missing or hold some other
        // drawable.
        waitFor(() -> shownView(id) != null && shownView(id).getDrawable() instanceof BitmapDrawable);
        return shownView(id);
    }

    /** What the placed widget of the id shows. */
    public static Bitmap shown(int id) {
        return ((BitmapDrawable) placed(id).getDrawable()).getBitmap();
    }

    private static ImageView shownView(int id) {
        // Null until the widget has received any RemoteViews.
        View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
        return view == null ? null : view.findViewById(R.id.im_photo);
    }

    /** Taps the placed widget of the id and starts the screen its click intent opens. */
    public static <T extends Activity> T tapWidget(int id, Class<T> setup) {
        placed(id).performClick();
        // The widget's click starts through the application, not an activity, so it is read from
        // the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(setup.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(setup, intent).setup().get();
    }
}
