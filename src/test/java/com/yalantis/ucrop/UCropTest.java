package com.yalantis.ucrop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UCropTest {

    @Test
    public void cropGivesTheAskedRatioAndMaximumSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File source = new File(host.getCacheDir(), "picked.png");
        File output = new File(host.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As BaseSettingActivity asks for a size-2 background.
        UCrop.of(Uri.fromFile(source), Uri.fromFile(output)).withAspectRatio(800, 377)
                .withMaxResultSize(512, 512).start(host);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);

        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(UCrop.getOutput(result).getPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertEquals(512, cropped.getWidth());
        assertEquals(241, cropped.getHeight());
    }
}
