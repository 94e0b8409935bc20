/*
 * Runs activities one at a time. Each step builds the activity that the previous intent names,
 * lets the main looper run and renders the decor view to a file. At MainActivity it walks the view
 * tree for tiles and stops. The loop also ends when an activity starts nothing, or after ten
 * steps.
 */
package com.obveza.colorwidgets.iwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.obveza.colorwidgets.iwidget.custom.LayoutMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the manifest's launcher activity in Robolectric, follows the
 * activities it starts to MainActivity, saves a PNG of each screen under target/screens and prints
 * their paths and the home tiles' labels. Not a test (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The query is limited to the app's own package, so get(0) is its launcher activity; if
        // none matches, get(0) throws.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // setClassName changes the launcher intent itself, so the first activity gets the MAIN and
        // LAUNCHER action and category of a real launch, now with an explicit component.
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Capped at ten screens, so a chain of screens that loops back cannot run forever.
        for (int step = 0; next != null && step < 10; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs up to twenty seconds of posted and delayed work, such as a splash timer, before
            // the screen is captured and its next start is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("screen: " + png.getAbsolutePath());
            if (activity instanceof MainActivity) {
                printTiles(activity.getWindow().getDecorView());
                return;
            }
            // The intent this activity started, or null, which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(View view, File png) throws Exception {
        // A view that is not laid out has a width or height of 0, which createBitmap rejects, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTiles(View view) {
        // A LayoutMode counts as one tile: only its direct TextView children are printed, and
        // nothing below it is searched.
        if (view instanceof LayoutMode) {
            ViewGroup tile = (ViewGroup) view;
            for (int i = 0; i < tile.getChildCount(); i++) {
                if (tile.getChildAt(i) instanceof TextView) {
                    System.out.println("tile: " + ((TextView) tile.getChildAt(i)).getText());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTiles(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
