/*
 * Turns a photo file path or content URI into a rounded widget bitmap of one of three sizes.
 * createWidgetPhoto drives the work: it looks up a place name with getLocationName, decodes the
 * image through a chain of fallbacks, fixes its EXIF orientation with applyExifOrientation, scales
 * and centre-crops it, and trims it to a rounded mask. When the "key_show_date_loc" flag is set,
 * it also draws a date built by getPhotoTime and formatDate, and the place name. Geocoding and
 * Glide's blocking get both wait on I/O, so the caller's thread blocks.
 */
package com.obveza.colorwidgets.iwidget.W_photo.render;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PhotoBitmapUtils {

    /**
     * Flip-horizontal and flip-vertical mirror the image, and 90, 180 and 270 rotate it clockwise
     * by that many degrees. Any other value returns the bitmap unchanged, including transpose,
     * transverse and a missing tag; an IOException does the same.
     */
    public static Bitmap applyExifOrientation(Context context, Bitmap bitmap, String photoUri) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation != ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                    if (orientation != ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            return rotateBitmap(bitmap, 90.0f);
                        }
                        if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                            return bitmap;
                        }
                        return rotateBitmap(bitmap, 270.0f);
                    }
                    return flipBitmap(bitmap, false, true);
                }
                return rotateBitmap(bitmap, 180.0f);
            }
            return flipBitmap(bitmap, true, false);
        } catch (IOException e) {
            return bitmap;
        }
    }

    /**
     * Decoding tries three sources in order: a direct file decode for paths containing "Cropped
     * Photo", then MediaStore by URI, then Glide. Each failure is swallowed, and the bundled
     * placeholder is used if all three give null. The place name is looked up first, even when the
     * date and location flag is off.
     */
    public static Bitmap createWidgetPhoto(Context context, String photoPath, int sizeType) {
        Bitmap mask;
        Bitmap photo;
        String locationName = getLocationName(context, photoPath);
        // sizeType 1 gives a 512x512 square, 2 gives 800x377, and any other value gives 800x800.
        if (sizeType == 1) {
            mask = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_4444);
        } else if (sizeType == 2) {
            mask = Bitmap.createBitmap(800, 377, Bitmap.Config.ARGB_4444);
        } else {
            mask = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_4444);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap decoded = null;
        Canvas canvas = new Canvas(mask);
        // The rounded rectangle is fully opaque with 60-pixel corner radii, so DST_IN later keeps
        // the photo at full strength inside it and clears the transparent corners.
        paint.setAlpha(255);
        canvas.drawRoundRect(0.0f, 0.0f, mask.getWidth(), mask.getHeight(), 60.0f, 60.0f, paint);
        if (photoPath.contains("Cropped Photo")) {
            decoded = BitmapFactory.decodeFile(photoPath);
        }
        if (decoded == null) {
            try {
                decoded = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photoPath));
            } catch (Exception e) {
            }
        }
        if (decoded == null) {
            try {
                decoded = Glide.with(context).asBitmap().load(photoPath).submit().get();
            } catch (Exception e) {
            }
        }
        if (decoded == null) {
            // The placeholder skips EXIF handling, since photoPath does not describe it.
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.im_photo);
        } else {
            photo = applyExifOrientation(context, decoded, photoPath);
        }
        // The width/height ratios decide which axis is matched. For example, an 800x377 mask
        // (about 2.12) with a 4000x3000 photo (1.33) takes the first branch; equal ratios take the
        // else branch.
        float maskRatio = ((float) mask.getWidth()) / ((float) mask.getHeight());
        float photoRatio = ((float) photo.getWidth()) / ((float) photo.getHeight());
        // Scale the photo to cover the mask, then crop it around the center
        int xOffset = 0;
        int yOffset = 0;
        // The photo is relatively taller than the mask, so it is matched on width. For example, a
        // 1000x2000 photo on a 512 mask is scaled to 512x1024, and yOffset = (1024-512)/2 = 256.
        if (maskRatio > photoRatio) {
            photo = Bitmap.createScaledBitmap(photo, mask.getWidth(), (int) (((float) mask.getWidth()) / photoRatio), false);
            yOffset = (photo.getHeight() - mask.getHeight()) / 2;
        } else {
            // Here the photo is relatively wider, so it is matched on height. A 4000x3000 photo on
            // an 800x800 mask becomes 1066x800 (800*1.333, truncated), and xOffset = (1066-800)/2
            // = 133.
            photo = Bitmap.createScaledBitmap(photo, (int) (((float) mask.getHeight()) * photoRatio), mask.getHeight(), false);
            xOffset = (photo.getWidth() - mask.getWidth()) / 2;
        }
        // ARGB_8888 keeps the photo's full colour depth, unlike the 4444 mask.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        // DST_IN keeps only the photo pixels inside the rounded mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The source rectangle, shifted by the offsets, is exactly mask-sized, so this is a 1:1
        // centre crop with no further scaling.
        resultCanvas.drawBitmap(photo, new Rect(xOffset, yOffset, mask.getWidth() + xOffset, mask.getHeight() + yOffset), new Rect(0, 0, mask.getWidth(), mask.getHeight()), null);
        resultCanvas.drawBitmap(mask, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        if (AppPrefs.loadFlag(context, "key_show_date_loc")) {
            // A cropped photo is a file and gives its modification time; a gallery photo is a
            // content URI and gives the date MediaStore holds for it.
            String date = formatDate(context, getPhotoTime(context, photoPath));
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Georgia Bold.ttf"));
            textPaint.setColor(Color.WHITE);
            // Baselines are measured up from the bottom edge. On the 512 mask the date sits at y =
            // 492 and the place name at 457; other sizes use 30 and 85 pixels with larger text,
            // e.g. 770 and 715 on the 800x800 mask.
            float dateY = (float) (mask.getHeight() - 20);
            if (sizeType == 1) {
                textPaint.setTextSize(36.0f);
                resultCanvas.drawText(date, 25.0f, dateY, textPaint);
                // An empty place name ends here, leaving the date as the only text.
                if (locationName.isEmpty()) {
                    return result;
                }
                // The place name is drawn larger than the date and above it.
                textPaint.setTextSize(45.0f);
                resultCanvas.drawText(locationName, 25.0f, (float) (mask.getHeight() - 55), textPaint);
            } else {
                textPaint.setTextSize(46.0f);
                resultCanvas.drawText(date, 30.0f, (float) (mask.getHeight() - 30), textPaint);
                if (locationName.isEmpty()) {
                    return result;
                }
                textPaint.setTextSize(80.0f);
                resultCanvas.drawText(locationName, 30.0f, (float) (mask.getHeight() - 85), textPaint);
            }
        }
        return result;
    }

    /**
     * Positive degrees turn clockwise. For 90 or 270, createBitmap sizes the output to the rotated
     * bounds, so width and height swap; filter=true smooths the resampling.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A scale of -1 mirrors that axis; createBitmap shifts the result back into positive
     * coordinates, so the output keeps the input's size.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(flipHorizontal ? -1.0f : 1.0f, flipVertical ? -1.0f : 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps Calendar's zero-based month (JANUARY = 0) to a string resource; any value outside
     * 0..10, including UNDECIMBER, falls through to December.
     */
    public static String getMonthName(Context context, int month) {
        switch (month) {
            case Calendar.JANUARY:
                return context.getResources().getString(R.string.january);
            case Calendar.FEBRUARY:
                return context.getResources().getString(R.string.february);
            case Calendar.MARCH:
                return context.getResources().getString(R.string.march);
            case Calendar.APRIL:
                return context.getResources().getString(R.string.april);
            case Calendar.MAY:
                return context.getResources().getString(R.string.may);
            case Calendar.JUNE:
                return context.getResources().getString(R.string.june);
            case Calendar.JULY:
                return context.getResources().getString(R.string.july);
            case Calendar.AUGUST:
                return context.getResources().getString(R.string.august);
            case Calendar.SEPTEMBER:
                return context.getResources().getString(R.string.september);
            case Calendar.OCTOBER:
                return context.getResources().getString(R.string.october);
            case Calendar.NOVEMBER:
                return context.getResources().getString(R.string.november);
            default:
                return context.getResources().getString(R.string.december);
        }
    }

    /**
     * Uses the default time zone, so the 0 that getPhotoTime returns on failure gives 1 January
     * 1970 in UTC, but 31 December 1969 west of it.
     */
    public static String formatDate(Context context, long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // For example, this gives "3 March 2021".
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + getMonthName(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * When a gallery photo (content URI) was taken, else last changed, as MediaStore records it.
     */
    private static long getPhotoTime(Context context, String photoPath) {
        // Anything not starting with "content:" is treated as a file path; File.lastModified gives
        // 0 for a missing or unreadable file.
        if (!photoPath.startsWith("content:")) {
            return new File(photoPath).lastModified();
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(photoPath), new String[]{
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, hence the * 1000
                // when no taken date exists; for example, 1614770000 seconds becomes 1614770000000
                // ms.
                return cursor.isNull(0) ? cursor.getLong(1) * 1000 : cursor.getLong(0);
            }
        } catch (Exception e) {
        }
        // A null or empty cursor, or any exception during the query, yields 0.
        return 0;
    }

    /**
     * Gallery photos are content URIs; from API 29 their GPS tags are read from the original,
     * which ACCESS_MEDIA_LOCATION allows.
     */
    private static ExifInterface openExif(Context context, String photoPath) throws IOException {
        if (!photoPath.startsWith("content:")) {
            return new ExifInterface(photoPath);
        }
        Uri uri = Uri.parse(photoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Without the original, MediaStore can redact location tags, and getLatLong would then
            // return null.
            uri = MediaStore.setRequireOriginal(uri);
        }
        // ExifInterface reads the tags in its constructor, so they stay usable after the stream
        // closes.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in);
        }
    }

    /**
     * Returns "" when there is no GPS tag, no geocoder result, no place name in the first address,
     * or an IOException. Geocoding may block on network I/O.
     */
    public static String getLocationName(Context context, String photoPath) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            double[] latLong = openExif(context, photoPath).getLatLong();
            if (latLong != null) {
                // Up to five addresses are requested, but only the first is used.
                List<Address> addresses = geocoder.getFromLocation(latLong[0], latLong[1], 5);
                if (addresses == null || addresses.size() <= 0) {
                    return "";
                }
                String subAdminArea = addresses.get(0).getSubAdminArea();
                String adminArea = addresses.get(0).getAdminArea();
                String countryName = addresses.get(0).getCountryName();
                // Fallback order: "subAdmin, admin" when both exist, then the sub-admin area
                // alone, then the admin area, then the country, then "".
                if (subAdminArea != null) {
                    return adminArea != null ? subAdminArea + ", " + adminArea : subAdminArea;
                } else if (adminArea != null) {
                    return adminArea;
                } else {
                    return countryName != null ? countryName : "";
                }
            }
        } catch (IOException e) {
        }
        return "";
    }
}
