package com.obveza.colorwidgets.iwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the widget jobs share: a home tile's setup screen, a settings screen's result, and Add. */
public class WidgetJobs {

    /** Lets the render threads finish and the main looper run what they post. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until the condition holds (at most 20 s: the machine may be busy). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
    }

    /** MainActivity's tile of the type, and the activity it starts. */
    public static <T extends Activity> T fromTile(int type, Class<T> setup) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onRowClick(type);
        Intent next = afterDexter(main);
        return next == null ? null : Robolectric.buildActivity(setup, next).setup().get();
    }

    /** Runs Dexter's permission screen, if {@code from} started it, allowing what it asks, and gives what starts next. */
    public static Intent afterDexter(Activity from) {
        idle(200);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
            idle(300);
            ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
            if (asked != null) {
                // the user allows them
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                idle(300);
            }
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** The activity that {@code from} started for a result. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands what {@code child} finished with back to the activity that started it. */
    public static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(300);
    }

    /** Answers the gallery request {@code from} made with a picked photo of one colour, then crops it. */
    public static void pickAndCrop(Activity from, int color) throws Exception {
        Intent gallery = afterDexter(from);
        File picked = new File(from.getCacheDir(), "picked" + color + ".png");
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        returnResult(from, crop);
    }

    /** Taps a view of the item at the position of a list. */
    public static void tap(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** Add pins a widget (the launcher places it and calls back with its id); returns what it shows. */
    public static Bitmap add(BaseWidgetActivity setup) {
        shadowOf(AppWidgetManager.getInstance(setup)).setRequestPinAppWidgetSupported(true);
        setup.onAddWidget(null);
        waitFor(() -> setup.settings.getIdWidget() != 0 && shownView(setup.settings.getIdWidget()) != null);
        return shown(setup.settings.getIdWidget());
    }

    /** What the placed widget of the id shows. */
    public static Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) shownView(id).findViewById(R.id.im_photo)).getDrawable()).getBitmap();
    }

    public static View shownView(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }
}
