package com.obveza.colorwidgets.iwidget.W_photo.list;

import android.os.Bundle;

import androidx.fragment.app.e;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.W_photo.model.PhotoAlbum;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PhotoListFragment extends e {

    private ArrayList<PhotoAlbum> photos;

    @Override
    public void b(Bundle bundle) {
        super.b(bundle);

        if (r() != null) {
            String exo = r().getString("position");
            // The anonymous subclass keeps the generic element type at runtime, so Gson builds
            // PhotoAlbum objects instead of generic maps.
            Type listType = new TypeToken<ArrayList<PhotoAlbum>>() {
            }.getType();
            // A null or missing "position" string makes Gson return null, leaving photos null.
            photos = new Gson().fromJson(exo, listType);
        }
    }
}
