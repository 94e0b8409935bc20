/*
 * Exercises the photo widget against a gallery served by an in-test ContentProvider registered
 * under the MediaStore authority. Three PNG files are written to the cache directory before each
 * test. The main test walks through picking, removing, cropping while the activity is recreated,
 * picking again and placing the widget; it then fires the minute timer to check that the widget
 * moves to the next photo. Two further tests render single widget photos with the
 * date-and-location flag on. They check that the gallery's taken time and the geocoder's country
 * name each change the drawn bitmap.
 */
package com.obveza.colorwidgets.iwidget.W_photo;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_photo.render.PhotoBitmapUtils;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoSetupActivityTest {

    /** The device's gallery: three images in the "Camera" album, with the dates MediaStore keeps. */
    public static class Gallery extends ContentProvider {
        /**
         * Both arrays are indexed by id minus one. Photos 2 and 3 share blue pixels, so only their
         * taken times can make their widget images differ.
         */
        static final int[] COLORS = {Color.RED, Color.BLUE, Color.BLUE};
        /**
         * Photos 1 and 3 share a taken time and photo 2 has a different one; the date test relies
         * on 2 and 3 differing here.
         */
        static final long[] TAKEN = {1614729600000L, 1563580800000L, 1614729600000L};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= 3; id++) {
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals("" + id)) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        String column = projection[c];
                        row[c] = column.equals("_id") ? id : column.equals("bucket_display_name") ? "Camera"
                                : column.equals("datetaken") ? TAKEN[id - 1] : (Object) 300;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png"),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The geocoder: the place of any point is an address with only the country named, if any. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * The field is static and shared by every shadowed Geocoder, so a test sets it just before
         * each render that should see it. A null value gives an address with no country name.
         */
        static String country;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setCountryName(country);
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static String photo(int id) {
        // Builds the item URI for that id, whose last segment the provider matches against.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id;
    }

    @Before
    public void setUp() throws Exception {
        // Registers Gallery so that MediaStore queries and file opens made by the code under test
        // reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        for (int id = 1; id <= 3; id++) {
            // Each image is 300 by 200 pixels in one colour from COLORS, saved as id.png in the
            // cache directory that openFile reads.
            Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            image.eraseColor(Gallery.COLORS[id - 1]);
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), id + ".png"))) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Pick photo, through Dexter's permission screen, to the picker it opens. */
    private static ShowPhotoActivity pick(PhotoSetupActivity setup) {
        setup.onPickPhoto(null);
        // The picker is built by hand from the intent afterDexter returns, rather than being
        // launched by the framework.
        return Robolectric.buildActivity(ShowPhotoActivity.class, afterDexter(setup)).setup().get();
    }

    private static String name(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void photosArePickedFromTheGalleryCroppedPlacedAndRotatedByTheTick() {
        PhotoSetupActivity setup = fromTile(4, PhotoSetupActivity.class);
        assertNull(add(setup));
        assertEquals(setup.getString(R.string.no_photo), ShadowToast.getTextOfLatestToast());

        // Done with nothing checked leaves the strip empty
        ShowPhotoActivity picker = pick(setup);
        picker.onDone(null);
        // Hands the picker's result back to setup; with nothing checked, the path list stays
        // empty.
        returnResult(setup, picker);
        assertEquals(0, setup.settings.getPhotoPaths().size());

        picker = pick(setup);
        RecyclerView grid = picker.findViewById(R.id.rv_photo);
        View album = item(grid, 0);
        assertEquals("Camera", name(album, R.id.tv_name_album));
        // After the album is clicked, the loop taps the check image of the first three grid items.
        album.performClick();
        for (int i = 0; i < 3; i++) {
            tap(grid, i, R.id.im_item_photo);
        }
        assertEquals(picker.getString(R.string.done) + " (3)", ((TextView) picker.findViewById(R.id.tv_done)).getText().toString());
        picker.onDone(null);
        returnResult(setup, picker);
        ArrayList<String> paths = setup.settings.getPhotoPaths();
        assertEquals(3, paths.size());

        // the strip: remove the third, crop the first through the crop screen, while which the
        // device turns and the setup screen is made anew
        RecyclerView strip = setup.findViewById(R.id.rv_photo);
        tap(strip, 2, R.id.im_remove);
        tap(strip, 0, R.id.im_crop);
        Bundle state = new Bundle();
        // State is saved before the crop intent is read and the activity is rebuilt from it. The
        // crop result therefore reaches a fresh PhotoSetupActivity that has only the saved bundle,
        // and the assertions below show the path list survived.
        setup.onSaveInstanceState(state);
        Intent cropping = shadowOf(setup).getNextStartedActivity();
        setup = Robolectric.buildActivity(PhotoSetupActivity.class, setup.getIntent()).setup(state).get();
        // confirmCrop completes the crop screen for the captured intent, and its result is
        // delivered to the new activity under UCrop's request code.
        setup.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, shadowOf(confirmCrop(cropping)).getResultIntent());
        paths = setup.settings.getPhotoPaths();
        assertTrue(new File(paths.get(0)).exists());
        assertTrue(paths.get(0).contains("/Cropped Photo/"));
        // With the third photo removed and the first replaced by its crop, photo 2 is now second
        // in the list.
        assertEquals(photo(2), paths.get(1));

        // the picker opens again with both checked, and the cropped photo in an album of its own
        picker = pick(setup);
        assertEquals("Cropped Photo", name(item(picker.findViewById(R.id.rv_photo), 1), R.id.tv_name_album));
        // Both paths come back preselected, so the done label counts 2.
        assertEquals(picker.getString(R.string.done) + " (2)", ((TextView) picker.findViewById(R.id.tv_done)).getText().toString());

        // the widget shows the first photo, and the minute tick moves it to the second
        WidgetConfig stored = add(setup);
        assertEquals(4, stored.getType());
        // Photo 1 is pure red, so a high red and low blue value at (256, 256) shows that the
        // cropped first photo is on the widget.
        int shown = shown(stored.getIdWidget()).getPixel(256, 256);
        assertTrue(Color.red(shown) > 200 && Color.blue(shown) < 50);
        // One timer broadcast advances the widget; the result is compared with a fresh size-1
        // render of photo 2.
        new MyTimerBroadcast().onReceive(app, new Intent());
        assertTrue(shown(stored.getIdWidget()).sameAs(PhotoBitmapUtils.createWidgetPhoto(app, photo(2), 1)));
    }

    @Test
    public void aGalleryPhotoShowsTheDateTheGalleryHoldsForIt() {
        // photos 2 and 3 have the same pixels and were taken on different days
        AppPrefs.saveFlag(app, "key_show_date_loc", true);
        Bitmap july = PhotoBitmapUtils.createWidgetPhoto(app, photo(2), 1);
        // The pixels are the same and only datetaken differs, so any difference between the
        // bitmaps comes from the drawn date.
        assertFalse(july.sameAs(PhotoBitmapUtils.createWidgetPhoto(app, photo(3), 1)));
    }

    @Test
    @Config(shadows = Places.class)
    public void aPhotoTakenAtAPlaceWithNoNameShowsItsDateAlone() throws Exception {
        AppPrefs.saveFlag(app, "key_show_date_loc", true);
        File taken = new File(app.getCacheDir(), "taken.jpg");
        // A blank JPEG that gets only a GPS position in its EXIF, so rendering it consults the
        // Places geocoder shadow.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(taken)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(taken.getPath());
        exif.setLatLong(48.85, 2.35);
        exif.saveAttributes();
        // The first render sees an address without a country name. The second, with "France", must
        // differ, which shows the name is drawn when present and left out when absent.
        Places.country = null;
        Bitmap nameless = PhotoBitmapUtils.createWidgetPhoto(app, taken.getPath(), 1);
        Places.country = "France";
        assertFalse(nameless.sameAs(PhotoBitmapUtils.createWidgetPhoto(app, taken.getPath(), 1)));
    }
}
