/*
 * Edits day counter widget settings through tabs and adds two round image buttons at the bottom of
 * the edit area, shown only for clock style 1. Tapping one asks for gallery permissions with
 * Dexter and opens an image chooser (request 304). The pick goes to UCrop for a square crop of at
 * most 300 px saved under the day counter directory (request 305). The saved path is then stored
 * as the quote value for the left button or the author value for the right one, and the file it
 * replaced is deleted. Colour picks, style picks and image changes each update settings and call
 * updatePreview.
 */
package com.obveza.colorwidgets.iwidget.W_daycounter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_daycounter.adapter.StyleAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.ItemStyle;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class SettingDaysCounterActivity
        extends BaseSettingActivity {
    private ImageView imageLeft;
    private ImageView imageRight;
    // image view that opened the image picker
    private View vTouch;
    /**
     * Holds the crop output path from the moment the crop starts until its result comes back as
     * request 305.
     */
    private String lastImage;
    private StyleAdapter styleAdapter;

    private void pickImage(View view) {
        vTouch = view;
        String[] permissionStr;
        // From API 33 gallery images are read with READ_MEDIA_IMAGES.
        String read = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // When hasStoragePermission is true only the read permission is asked for; otherwise
        // WRITE_EXTERNAL_STORAGE is asked for as well.
        if (WidgetUtils.hasStoragePermission(this)) {
            permissionStr = new String[]{read};
        } else {
            permissionStr = new String[]{read, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        Dexter.withContext(this).withPermissions(permissionStr)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing a rationale first.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Every requested permission must be granted; otherwise only a toast is
                        // shown.
                        if (report.areAllPermissionsGranted()) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT)
                                    .setType("image/*")
                                    .addCategory(Intent.CATEGORY_OPENABLE);
                            String[] mimetypes = {"image/jpeg", "image/png"};
                            photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                            startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.app_name)), 304);
                        } else {
                            Toast.makeText(SettingDaysCounterActivity.this, R.string.error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).check();
    }

    /**
     * Applies the style, redraws, and refreshes the image views.
     */
    private void onStyleSelected(int style) {
        settings.setClockStyle(style);
        updatePreview();
        // This must run after the style is stored, since button visibility depends on it.
        showImagePickers();
    }

    private void showImagePickers() {
        // Only style 1 shows the buttons. An empty or missing path falls back to the add icon in
        // assets.
        if (settings.getClockStyle() == 1) {
            imageLeft.setVisibility(View.VISIBLE);
            imageRight.setVisibility(View.VISIBLE);
            String leftImage = settings.getQuoteValue();
            if (leftImage == null || leftImage.isEmpty()) {
                leftImage = "file:///android_asset/image/ic_add.png";
            }
            RequestOptions requestOptions = new RequestOptions();
            // Both buttons share these options: loaded at 150x150 and cropped to a circle.
            requestOptions = requestOptions.override(150, 150);
            requestOptions = requestOptions.transform(new CircleCrop());
            Glide.with(this).load(leftImage).apply(requestOptions).into(imageLeft);
            String rightImage = settings.getAuthorValue();
            if (rightImage == null || rightImage.isEmpty()) {
                rightImage = "file:///android_asset/image/ic_add.png";
            }
            Glide.with(this).load(rightImage).apply(requestOptions).into(imageRight);
        } else {
            imageLeft.setVisibility(View.GONE);
            imageRight.setVisibility(View.GONE);
        }
    }

    /**
     * Text colour comes from colorStart. On any other tab, an item image becomes the background;
     * otherwise the image is cleared and the three gradient colours are copied. A null item is
     * passed to the base class.
     */
    @Override
    public void onColorPicked(int requestCode, ItemStyle itemStyle) {
        if (itemStyle != null) {
            // Tabs are identified by the string resource ids given to setupTabs.
            if (currentTab == R.string.tv_color) {
                settings.setColorText(itemStyle.getColorDefault().colorStart);
                updatePreview();
            } else {
                if (itemStyle.getImage() != null
                        && !itemStyle.getImage().isEmpty()) {
                    settings.setBgImage(itemStyle.getImage());
                } else {
                    settings.setBgImage(null);
                    settings.setColorBgTop(itemStyle.getColorDefault().colorStart);
                    settings.setColorBgCenter(itemStyle.getColorDefault().colorCenter);
                    settings.setColorBgBottom(itemStyle.getColorDefault().colorEnd);
                }
                updatePreview();
            }
        } else {
            super.onColorPicked(requestCode, null);
        }
    }

    /**
     * The style adapter is created once and then reused. It gets 2 columns when size is 2 and 3
     * columns for any other size.
     */
    @Override
    public void selectTab(int tab) {
        super.selectTab(tab);
        if (tab == R.string.setting_style_option) {
            // It is attached again only when another adapter is showing, so selecting the tab
            // again keeps the current list.
            if (recyclerView.getAdapter() != styleAdapter) {
                if (styleAdapter == null) {
                    styleAdapter = new StyleAdapter(settings, this::onStyleSelected);
                }
                recyclerView.setAdapter(styleAdapter);
                if (settings.getSize() == 2) {
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 304) {
                // The file is named after the current milliseconds, so each crop writes a new
                // file.
                String tmpFileName = System.currentTimeMillis() + ".jpg";
                lastImage = WidgetUtils.getDayCounterDir(this) + "/" + tmpFileName;

                // UCrop writes straight to lastImage with a 1:1 ratio, at most 300x300, and
                // returns as request 305.
                UCrop.of(data.getData(), Uri.fromFile(new File(lastImage))).withAspectRatio(1f, 1f).withMaxResultSize(300, 300).start(this, 305);
            } else if (requestCode == 305) {
                String lastTmpImage;
                // vTouch records which button started the flow; any view other than the left
                // button is treated as the right one.
                if (vTouch == imageLeft) {
                    lastTmpImage = settings.getQuoteValue();
                    settings.setQuote(lastImage);
                } else {
                    lastTmpImage = settings.getAuthorValue();
                    settings.setAuthor(lastImage);
                }
                showImagePickers();

                updatePreview();

                // The old file is deleted only after the new path is stored; the value is null
                // when there was no earlier image.
                if (lastTmpImage != null)
                    WidgetUtils.deleteFileAsync(lastTmpImage);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout rlEdit = findViewById(R.id.rl_edit);
        imageLeft = new ImageView(this);
        imageLeft.setOnClickListener(this::pickImage);
        imageRight = new ImageView(this);
        imageRight.setOnClickListener(this::pickImage);

        // Sizes follow the screen width: at 1080 px each image is 129 px with a 43 px side margin.
        int sizeImage = size * 12 / 100;
        int sizePadding = size / 25;

        RelativeLayout.LayoutParams layoutParams;

        layoutParams = new RelativeLayout.LayoutParams(sizeImage, sizeImage);
        layoutParams.setMargins(sizePadding, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The left button sits at the bottom start of the edit area and the right one at the
        // bottom end.
        rlEdit.addView(imageLeft, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(sizeImage, sizeImage);
        layoutParams.setMargins(0, 0, sizePadding, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rlEdit.addView(imageRight, layoutParams);

        findViewById(R.id.im_change_text).setVisibility(View.VISIBLE);
        setupTabs(new int[]{
                R.string.bg_color,
                R.string.setting_style_option,
                R.string.icon,
                R.string.font,
                R.string.tv_color
        });

        // Sets the starting button visibility from the stored style.
        showImagePickers();
    }

}
