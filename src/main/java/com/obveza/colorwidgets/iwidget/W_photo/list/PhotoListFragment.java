/*
 * Decodes a JSON array of photo albums from the "position" argument when the fragment is created,
 * storing it in photos; without arguments, photos stays null.
 */
package com.obveza.colorwidgets.iwidget.W_photo.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.W_photo.model.PhotoAlbum;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PhotoListFragment extends Fragment {

    private ArrayList<PhotoAlbum> photos;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            String json = getArguments().getString("position");
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PhotoAlbum objects instead of maps.
            Type listType = new TypeToken<ArrayList<PhotoAlbum>>() {
            }.getType();
            photos = new Gson().fromJson(json, listType);
        }
    }
}
