/*
 * Shows device gallery images and the app's cropped photos grouped into albums, and returns the
 * paths the user checks. A background thread reads MediaStore and the crop folder into a private
 * list; a Handler made on the main thread then appends that list to albums and refreshes
 * albumAdapter. Choosing an album copies its paths into selectedPaths, the list the grid adapter
 * shows, and switches the single RecyclerView to a three-column grid; back returns to the album
 * list. Checked paths are kept in the grid adapter, so they stay checked across albums, and onDone
 * sends them back as "arr_photo".
 */
package com.obveza.colorwidgets.iwidget.W_photo;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_photo.adapter.AlbumAdapter;
import com.obveza.colorwidgets.iwidget.W_photo.adapter.PhotoGridAdapter;
import com.obveza.colorwidgets.iwidget.W_photo.model.PhotoAlbum;
import com.obveza.colorwidgets.iwidget.base.BaseActivity;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

import java.io.File;
import java.util.ArrayList;

public class ShowPhotoActivity extends BaseActivity {

        /**
         * One RecyclerView serves both screens; its current adapter tells which screen is showing,
         * and onBackPressed relies on that.
         */
        private RecyclerView recyclerView;
    private PhotoGridAdapter gridAdapter;
    private AlbumAdapter albumAdapter;
    private ArrayList<PhotoAlbum> albums;
    /**
     * This holds the paths of the open album, not the checked ones; gridAdapter reads this same
     * list object.
     */
    private ArrayList<String> selectedPaths;

    private TextView doneText;
    private String cropDir;

    /**
     * Album names are compared exactly, so the first image seen for a name creates its album. This
     * runs on the loader thread, on a list of its own that the main thread takes over at the end.
     */
    private void addToAlbum(ArrayList<PhotoAlbum> albums, String album, String item) {
        boolean add_album = true;
        // This is a linear scan, so each image costs one pass over the albums found so far.
        for (PhotoAlbum photoAlbum : albums) {
            if (photoAlbum.getAlbum().equals(album)) {
                add_album = false;
                photoAlbum.addPhoto(item);
                break;
            }
        }
        if (add_album)
            albums.add(new PhotoAlbum(album, item));
    }

    private void onAlbumSelected(int position) {
        // The list is cleared and refilled in place because gridAdapter keeps a reference to this
        // exact list.
        selectedPaths.clear();
        selectedPaths.addAll(albums.get(position).getItemPhotoShows());

        gridAdapter.notifyDataSetChanged();
        showPhotoGrid();
    }

    private void updateDoneCount(int count) {
        // For example, two checked photos show the done label followed by " (2)".
        doneText.setText(getString(R.string.done) + " (" + count + ")");
    }

    private void initViews() {
        String[] arr_photo = getIntent().getStringArrayExtra("arr_photo");

        selectedPaths = new ArrayList<>();
        albums = new ArrayList<>();
        albumAdapter = new AlbumAdapter(albums, this::onAlbumSelected);

        // Photos already on the widget arrive in "arr_photo" and start out checked.
        if (arr_photo == null || arr_photo.length == 0) {
            gridAdapter = new PhotoGridAdapter(selectedPaths, this::updateDoneCount);
        } else {
            gridAdapter = new PhotoGridAdapter(selectedPaths, arr_photo, this::updateDoneCount);
        }

        recyclerView = findViewById(R.id.rv_photo);
        showAlbumList();

        doneText = findViewById(R.id.tv_done);
        updateDoneCount(gridAdapter.getChosenPaths().size());
    }

    private void loadImages() {
        ArrayList<PhotoAlbum> loaded = new ArrayList<>();
        // The Handler is created on the main thread during onCreate, so its message is handled
        // there and albums is changed only on that thread.
        Handler handler = new Handler(msg -> {
            albums.addAll(loaded);
            albumAdapter.notifyDataSetChanged();
            return true;
        });
        new Thread(() -> {
            try {                      // group gallery images and cropped photos by album

                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                Cursor images = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                if (images != null) {
                    while (images.moveToNext()) {
                        // Column indices follow the projection order: 0 is the id, 1 the width, 2
                        // the height and 3 the album name.
                        int width = images.getInt(1);
                        int height = images.getInt(2);
                        // Images 7000 pixels or more on either side are left out.
                        if (width < 7000 && height < 7000) {
                            long id = images.getLong(0);
                            String albumName = images.getString(3);
                            // Images with no album name are grouped under an empty name.
                            if (albumName == null) albumName = "";
                            Uri imageUri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            addToAlbum(loaded, albumName, imageUri.toString());
                        }
                    }
                    images.close();
                }
                File crop_directory = new File(cropDir);
                if (crop_directory.exists()) {
                    File[] list_photo = crop_directory.listFiles();
                    if (list_photo != null && list_photo.length > 0) {
                        for (File file : list_photo) {
                            // Crop files keep their plain file path and all go into one album
                            // named after the folder.
                            addToAlbum(loaded, "Cropped Photo", file.getPath());
                        }
                    }
                }

            } catch (Exception ignored) {
            }
            // The message is sent even after an exception, so whatever was gathered before the
            // failure is still shown.
            handler.sendEmptyMessage(1);
        }).start();
    }

    private void showAlbumList() {
        recyclerView.setAdapter(albumAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void showPhotoGrid() {
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this,
                3, RecyclerView.VERTICAL, false));
        // The grid scrolls toward the album's last photo; its three columns match the cell size
        // PhotoGridAdapter computes.
        recyclerView.smoothScrollToPosition(selectedPaths.size() - 1);

    }

    @Override
    public void onBackPressed() {
        if (recyclerView.getAdapter() == gridAdapter) {
            showAlbumList();
            return;
        }
        // Leaving from the album list sets no result, so PhotoSetupActivity ignores it.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_photo);

        cropDir = WidgetUtils.getAppDataDirectory(this) + "/Cropped Photo";

        initViews();
        loadImages();
    }

    public void onDone(View view) {
        // Paths come back in the order they were checked, after any that arrived preselected.
        String[] result = gridAdapter.getChosenPaths().toArray(new String[0]);
        Intent done = new Intent();
        done.putExtra("arr_photo", result);
        setResult(RESULT_OK, done);
        finish();
    }
}
