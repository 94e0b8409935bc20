/*
 * Sets up a photo widget. Photos come back from ShowPhotoActivity under request 654, can be
 * cropped one at a time through UCrop, and are listed by selectedAdapter, whose remove and crop
 * taps call back into onRemove and onCrop. The first photo in settings is loaded as a bitmap and
 * handed to previewAdapter, which draws it in all three preview styles. When the widget id is 0,
 * the snapped preview page sets the size in settings to its index plus one; any other id scrolls
 * to the stored style and locks it. A crop keeps its slot and file name in fields, which are saved
 * across recreation, until its result arrives.
 */
package com.obveza.colorwidgets.iwidget.W_photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_photo.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.W_photo.adapter.SelectedPhotoAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick photos for a widget, crop them, and choose one of three preview styles. The
 * list from settings.getPhotoPaths() is changed in place and shared with selectedAdapter.
 */
public class PhotoSetupActivity extends BaseWidgetActivity implements SelectedPhotoAdapter.SelectedPhotoListener {

    private SelectedPhotoAdapter selectedAdapter;
    private PreviewAdapter previewAdapter;
    private RecyclerView photoRecycler;

    /**
     * clickedPosition and cropFileName carry a crop from onCrop to its result in onActivityResult.
     */
    private int clickedPosition;
    private String cropFileName;
    private String cropDir;

    private void initViews() {
        RecyclerView rvPreview = findViewById(R.id.rv_preview);
        previewAdapter = new PreviewAdapter();
        rvPreview.setAdapter(previewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvPreview.setLayoutManager(layoutManager);
        // PagerSnapHelper makes the horizontal list stop on one full preview at a time, so the
        // view it snaps to is the chosen style.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPreview);
        if (settings.getIdWidget() == 0) {
            rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The style is read only once scrolling settles, so pages passed over
                    // mid-swipe are never stored.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                    View centerView = snapHelper.findSnapView(layoutManager);
                    if (centerView == null) return;

                    // Adapter positions run 0 to 2 while the size is stored one-based, so snapping
                    // to the page at index 1 stores size 2; an unchanged value is not written
                    // again.
                    int position = layoutManager.getPosition(centerView) + 1;
                    if (position == settings.getSize()) {
                        return;
                    }
                    settings.setSize(position);
                }
            });

        } else {
            // This is the inverse of the mapping above: a stored size of 3 shows the page at index
            // 2.
            rvPreview.scrollToPosition(settings.getSize() - 1);
            View vTouch = findViewById(R.id.v_touch);
            vTouch.setVisibility(View.VISIBLE);
            // swallows touches so the style preview cannot be changed
            vTouch.setOnClickListener(v -> {
            });
            loadPreviewImage();
        }

        photoRecycler = findViewById(R.id.rv_photo);
        // The adapter gets the list object itself, so later edits to that list show once the
        // adapter is notified.
        selectedAdapter = new SelectedPhotoAdapter(settings.getPhotoPaths(), this);
        photoRecycler.setAdapter(selectedAdapter);
        photoRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        if (flagChanged) {
            ((TextView) findViewById(R.id.tv_add_widget)).setText(R.string.change_widget);
        }
    }

    private void openPhotoPicker() {
        // Already chosen paths go out as "arr_photo" so the picker starts with them checked; 654
        // is the request code onActivityResult matches.
        Intent pick_photo = new Intent(this, ShowPhotoActivity.class);
        if (settings.getPhotoPaths().size() > 0) {
            pick_photo.putExtra("arr_photo", settings.getPhotoPaths().toArray(new String[0]));
        }
        startActivityForResult(pick_photo, 654);
    }

    private void loadPreviewImage() {
        // The preview always shows photo 0; with no photos this returns and leaves the current
        // preview as it is.
        if (settings.getPhotoPaths().size() == 0) return;
        // submit() starts the load without a view, so the bitmap only reaches the screen through
        // this listener.
        Glide.with(this).asBitmap().load(settings.getPhotoPaths().get(0)).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // runOnUiThread puts the adapter update on the main thread whichever thread Glide
                // calls back on; returning false in both callbacks leaves Glide's own result
                // handling in place.
                runOnUiThread(() -> previewAdapter.setPreview(resource));
                return false;
            }
        }).submit();
    }

    @Override
    public void onRemove(int position) {
        settings.removePhotoAt(position);
        // The whole list is refreshed because every later position shifts down by one.
        selectedAdapter.notifyDataSetChanged();
        int numPhoto = settings.getPhotoPaths().size();
        // Removing the last photo clears the bitmap so each style falls back to its placeholder;
        // removing photo 0 promotes the next one, so the preview is reloaded; any other removal
        // leaves it unchanged.
        if (numPhoto == 0) {
            previewAdapter.setPreview(null);
        } else if (position == 0) loadPreviewImage();
    }

    @Override
    public void onCrop(int position) {
        clickedPosition = position;
        // The name is img plus the current milliseconds plus .jpg, so each crop gets its own file
        // and earlier crops in the folder are kept.
        cropFileName = "img" + System.currentTimeMillis() + ".jpg";

        // cropDir is set in onCreate after initViews, and crop is only reachable from a user tap,
        // so it is set by the time this runs.
        File crop_directory = new File(cropDir);
        if (!crop_directory.exists())
            crop_directory.mkdirs();

        Uri imageUri = Uri.parse(settings.getPhotoPaths().get(position));

        // UCrop writes the result to that file in cropDir and reports back to onActivityResult
        // with UCrop.REQUEST_CROP; output is capped at 1087 pixels on each side.
        UCrop.of(imageUri, Uri.fromFile(new File(cropDir, cropFileName)))
                .withMaxResultSize(1087, 1087)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop returns another result code and changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 654) {
                if (data == null) return;
                String[] newPhotos = data.getStringArrayExtra("arr_photo");
                // The returned array replaces the whole list, in the order the photos were
                // checked.
                settings.setPhotoPaths(newPhotos);
                int numPhoto = settings.getPhotoPaths().size();
                selectedAdapter.notifyDataSetChanged();
                if (newPhotos.length <= 0) return;
                // Scrolls to the last photo.
                photoRecycler.smoothScrollToPosition(numPhoto - 1);

            } else if (requestCode != UCrop.REQUEST_CROP) return;
            else {
                // The cropped file takes the source's place at the same index, so the order is
                // kept; its path contains "Cropped Photo", so SelectedPhotoAdapter hides its crop
                // button.
                settings.getPhotoPaths().remove(clickedPosition);
                settings.getPhotoPaths().add(clickedPosition, cropDir + "/" + cropFileName);
                selectedAdapter.notifyDataSetChanged();
                // Only a new first photo changes the preview, so crops of other slots stop here.
                if (clickedPosition != 0) return;
            }
            // Reached by a picker result with at least one photo, or by a crop of slot 0.
            loadPreviewImage();
        }
    }

    @Override
    public void onAddWidget(View view) {
        // A widget with no photos is not added, and a toast is shown instead.
        if (settings.getPhotoPaths().size() == 0)
            Toast.makeText(this, getString(R.string.no_photo), Toast.LENGTH_SHORT).show();
        else
            super.onAddWidget(view);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A crop under way finishes into the same slot after the screen is recreated
        outState.putInt("clicked_position", clickedPosition);
        outState.putString("crop_file_name", cropFileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_setup);
        if (savedInstanceState != null) {
            // These are restored before initViews so that a crop result arriving after recreation
            // still knows its slot and file name.
            clickedPosition = savedInstanceState.getInt("clicked_position");
            cropFileName = savedInstanceState.getString("crop_file_name");
        }

        initViews();

        // This is the same folder that ShowPhotoActivity lists as its Cropped Photo album, so
        // earlier crops can be picked again.
        cropDir = WidgetUtils.getAppDataDirectory(this) + "/Cropped Photo";

    }
    public void onPickPhoto(View view) {
        // From API 33 gallery images are read with READ_MEDIA_IMAGES; from API 29 the place drawn
        // on a photo (its GPS tags) also needs ACCESS_MEDIA_LOCATION, which picking does not need.
        String read = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        Dexter.withContext(getApplicationContext())
                .withPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Arrays.asList(read, Manifest.permission.ACCESS_MEDIA_LOCATION) : Collections.singletonList(read))
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Only the read permission decides; a refused ACCESS_MEDIA_LOCATION still
                        // opens the picker.
                        if (ActivityCompat.checkSelfPermission(PhotoSetupActivity.this, read) == PackageManager.PERMISSION_GRANTED) {
                            openPhotoPicker();
                        } else {
                            Toast.makeText(PhotoSetupActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown; the request goes straight on to the system
                        // dialog.
                        token.continuePermissionRequest();
                    }
                })
                .check();

    }

}
