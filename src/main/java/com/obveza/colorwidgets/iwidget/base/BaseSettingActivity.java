/*
 * Widget editing screen built on the settings object that BaseDataActivity loads. A row of tabs
 * swaps one shared RecyclerView between colour, avatar, font and icon adapters. Each pick writes
 * into settings and redraws the preview bitmap off the main thread. Picking a custom image runs
 * permission (below Android 10), then a gallery chooser, then a UCrop crop, then a JPEG save into
 * a folder named after the current tab. Subclasses must call setupTabs after onCreate, because it
 * binds the preview view that every redraw writes to. onApply returns the edited settings as JSON
 * and closes the screen.
 */
package com.obveza.colorwidgets.iwidget.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_count_down.dialog.TitleEditDialog;
import com.obveza.colorwidgets.iwidget.adapter.AvatarAdapter;
import com.obveza.colorwidgets.iwidget.adapter.BackgroundAdapter;
import com.obveza.colorwidgets.iwidget.adapter.FontAdapter;
import com.obveza.colorwidgets.iwidget.adapter.IconAdapter;
import com.obveza.colorwidgets.iwidget.icon.model.IconPath;
import com.obveza.colorwidgets.iwidget.custom.ViewTab;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.ItemStyle;
import com.obveza.colorwidgets.iwidget.provider.BaseProvider;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class BaseSettingActivity extends BaseDataActivity {
    /**
     * Assigned only in setupTabs; updatePreview's handler writes to it, so no pick or redraw may
     * happen before setupTabs runs.
     */
    private ImageView previewImage;
    /**
     * Holds the string resource id of the selected tab, not a position. It decides which settings
     * field a pick writes and which folder a saved image goes to. It starts at 0, which no
     * resource id equals, so the first selectTab call always proceeds.
     */
    public int currentTab;
    public RecyclerView recyclerView;
    /**
     * One instance is shared by the bg_color tab and the plain colour tabs. Whichever of them
     * opens first fixes the boolean passed to the constructor; later switches only toggle
     * showAllItems or showBasicItems.
     */
    private BackgroundAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private IconAdapter iconAdapter;
    private AvatarAdapter avatarAdapter;


    /**
     * Callback from IconAdapter: replaces the whole icon list in settings, then redraws.
     */
    private void setCustomImages(ArrayList<IconPath> files) {
        settings.setIconItems(files);
        updatePreview();
    }

    /**
     * A null path starts the gallery flow; any other path becomes the avatar and triggers a
     * redraw.
     */
    private void onAvatarPicked(String path) {
        if (path == null) {
            // 302: pick an image for the avatar
            requestStoragePermission(302);
        } else {
            settings.setAvatar(path);
            updatePreview();
        }
    }

    /**
     * From Android 10 on, the gallery opens directly. Below that, Dexter asks for
     * WRITE_EXTERNAL_STORAGE first. A denial only shows a toast, so nothing further happens.
     */
    private void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openGallery(requestCode);
        } else {
            Dexter.withContext(getApplicationContext())
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            openGallery(requestCode);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(BaseSettingActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing the request without an explanation lets the system prompt
                            // appear again instead of leaving the request pending.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * The chooser is limited to JPEG and PNG. The result comes back in onActivityResult under the
     * same request code, 301 for a background or 302 for an avatar.
     */
    private void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), requestCode);
    }

    /**
     * Uses the same "data_item_widget" key that BaseDataActivity reads, so the caller can parse
     * the result back into a WidgetConfig.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("data_item_widget", new Gson().toJson(settings));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A null item starts the background-image flow. On the color tab the colour is stored under
     * the bg_color key. On bg_color an image item only sets the background image. A colour item
     * clears that image and stores either a solid colour or a three-stop gradient. Any other tab
     * stores colorStart under its own key.
     */
    public void onColorPicked(int index, ItemStyle color) {
        if (color != null) {
            if (currentTab == R.string.color) {
                settings.putColor(getString(R.string.bg_color), color.getColorDefault().colorStart);
            } else if (currentTab == R.string.bg_color) {
                if (color.getImage() == null || color.getImage().isEmpty()) {
                    settings.setBgImage(null);
                    int centerColor = color.getColorDefault().colorCenter;
                    int bottomColor = color.getColorDefault().colorEnd;
                    // Example: colorCenter = -1 and colorEnd = -1 stores colorStart as a solid
                    // colour. If either one differs, -1 goes under the key and the three stops go
                    // to top, center and bottom.
                    if (centerColor == -1 && bottomColor == -1) {
                        settings.putColor(getString(currentTab), color.getColorDefault().colorStart);
                    } else {
                        settings.putColor(getString(currentTab), -1);
                        settings.setColorBgTop(color.getColorDefault().colorStart);
                        settings.setColorBgCenter(centerColor);
                        settings.setColorBgBottom(bottomColor);
                    }
                } else {
                    settings.setBgImage(color.getImage());
                }
            } else {
                settings.putColor(getString(currentTab), color.getColorDefault().colorStart);
            }
            updatePreview();
        } else {
            // 301: pick an image for the background
            requestStoragePermission(301);
        }
    }

    /**
     * The font adapter is attached only on the font and font_2 tabs, so the else branch is the
     * font_2 case and sets the day font.
     */
    public void applyFontPath(String path) {
        if (currentTab == R.string.font) {
            settings.setFont(path);
        } else {
            settings.setFontTvDay(path);
        }
        updatePreview();
    }

    /**
     * Needs the activity_widget_setting layout already set and a non-empty tabs array, because
     * tabs[0] is selected. For size 1 the preview is a square two fifths of the screen width, e.g.
     * 1080 px gives 432 px. Other sizes fill the parent, inset on each side by twice the _15dp
     * dimension.
     */
    public void setupTabs(int[] tabs) {
        previewImage = findViewById(R.id.im_preview);
        RelativeLayout.LayoutParams layoutParams;
        if (settings.getSize() == 1) {
            int previewSize = getResources().getDisplayMetrics().widthPixels * 2 / 5;
            layoutParams = new RelativeLayout.LayoutParams(previewSize, previewSize);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int margin = (int) getResources().getDimension(R.dimen._15dp) * 2;
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewImage.setLayoutParams(layoutParams);
        recyclerView = findViewById(R.id.rv_color);
        ((ViewTab) findViewById(R.id.view_tab)).setData(tabs, this::selectTab);
        // Attaches the first adapter; the preview render follows so the screen never shows an
        // empty preview.
        selectTab(tabs[0]);
        updatePreview();
    }

    /**
     * Re-selecting the current tab returns at once and keeps the adapter and scroll position.
     * Grids use 5 columns for colours and avatars, 3 for fonts and 6 for icons. An unknown id only
     * updates currentTab.
     */
    public void selectTab(int tabId) {
        if (currentTab == tabId) {
            return;
        }
        currentTab = tabId;
        if (tabId == R.string.bg_color) {
            if (colorAdapter == null) {
                colorAdapter = new BackgroundAdapter(this, settings.getSize(), false, this::onColorPicked);
            }
            // Moving between bg_color and a colour tab keeps the same adapter instance, so only
            // the shown item set changes and the adapter is not reattached.
            if (recyclerView.getAdapter() != colorAdapter) {
                recyclerView.setAdapter(colorAdapter);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
            }
            colorAdapter.showAllItems();
        } else if (tabId == R.string.avatar) {
            if (avatarAdapter == null) {
                avatarAdapter = new AvatarAdapter(this, this::onAvatarPicked);
            }
            recyclerView.setAdapter(avatarAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        } else if (tabId == R.string.color || tabId == R.string.tv_color || tabId == R.string.today || tabId == R.string.other) {
            if (colorAdapter == null) {
                colorAdapter = new BackgroundAdapter(this, settings.getSize(), true, this::onColorPicked);
            }
            if (recyclerView.getAdapter() != colorAdapter) {
                recyclerView.setAdapter(colorAdapter);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
            }
            colorAdapter.showBasicItems();
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        } else if (tabId == R.string.font || tabId == R.string.font_2) {
            if (fontAdapter == null) {
                fontAdapter = new FontAdapter(this, "AG", this::applyFontPath);
            }
            recyclerView.setAdapter(fontAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        } else if (tabId == R.string.icon) {
            if (iconAdapter == null) {
                iconAdapter = new IconAdapter(this, this::setCustomImages);
            }
            recyclerView.setAdapter(iconAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Works in two stages. A gallery result (301 or 302) is sent to UCrop, and the crop returns as
     * UCrop.REQUEST_CROP. That crop is then decoded, saved and registered with the adapter.
     * Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 302 || requestCode == 301) {
                // Picked image goes to the cropper; the cropped result comes back as UCrop.REQUEST_CROP
                try {
                    // The folder for the final save is created now, while the crop itself writes
                    // to the cache directory.
                    String path = WidgetUtils.getAppDataDirectory(this) + "/" + getString(currentTab) + "/";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    String fileName = System.currentTimeMillis() + ".jpg";
                    // Avatar crops (302) and size-1 backgrounds are 1:1 with a 512 px maximum.
                    // Size-2 backgrounds are 800:377 with a 1087 px maximum, and other sizes are
                    // 1:1 with a 1087 px maximum.
                    int ratioX = 1, ratioY = 1, imageSize = 512;
                    if (requestCode == 301) {
                        if (settings.getSize() == 2) {
                            ratioX = 800;
                            ratioY = 377;
                        }
                        imageSize = settings.getSize() == 1 ? 512 : 1087;
                    }

                    // The crop output is named by the current time in milliseconds. UCrop runs its
                    // own activity, and its result returns here as REQUEST_CROP.
                    UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), fileName)))
                            .withAspectRatio(ratioX, ratioY)
                            .withMaxResultSize(imageSize, imageSize).start(this);
                } catch (Exception e) {
                    Toast.makeText(this, "Error: Can not open image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // try-with-resources closes the stream. An image that cannot be decoded gives null
                // and is skipped with no message.
                try (InputStream imageStream = getContentResolver().openInputStream(UCrop.getOutput(data))) {
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, null);
                    if (selectedImage != null) {
                        String targetFolder = WidgetUtils.getAppDataDirectory(this) + "/" + getString(currentTab) + "/";
                        // The name is the tab label, the widget size and the time, e.g.
                        // "<label>2_<millis>.jpg" for size 2. The folder and label come from
                        // currentTab as it stands when the crop returns.
                        String fileName = getString(currentTab) + settings.getSize() + "_" + System.currentTimeMillis() + ".jpg";
                        WidgetUtils.saveBitmapAsJpeg(targetFolder + fileName, selectedImage);
                        // The bg_color tab updates the background list and setting; every other
                        // tab is treated as the avatar tab.
                        if (currentTab == R.string.bg_color) {
                            colorAdapter.addBackground(targetFolder + fileName);
                            settings.setBgImage(targetFolder + fileName);
                        } else {
                            avatarAdapter.addAvatar(targetFolder + fileName);
                            settings.setAvatar(targetFolder + fileName);
                        }
                        updatePreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error: Can not save image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Click handler that takes the clicked View; it hands the edited settings back and closes.
     */
    public void onApply(View v) {
        saveAndFinish();
    }

    /**
     * Runs after BaseDataActivity has loaded settings, so subclasses can call setupTabs right
     * after this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
    }


    /**
     * Starts the dialog with the raw title; a confirmed name replaces the title and redraws.
     */
    public void onEditClick(View view) {
        new TitleEditDialog(this, settings.getRawTitle(), name -> {
            settings.setTitle(name);
            updatePreview();
        }).show();
    }


    /**
     * Each call renders on a new background thread. The Handler is bound to the calling thread's
     * looper, which is the main thread for UI callbacks, so the bitmap is set on previewImage
     * there. The callback reads only obj and ignores what.
     */
    public void updatePreview() {
        Handler uiHandler = new Handler(msg -> {
            Bitmap bitmap = (Bitmap) msg.obj;
            previewImage.setImageBitmap(bitmap);
            return true;
        });
        new Thread(() -> {
            Bitmap bitmap = BaseProvider.renderBitmap(this, settings);
            Message message = new Message();
            message.what = 1;
            message.obj = bitmap;
            uiHandler.sendMessage(message);
        }).start();
    }

}
