package com.obveza.colorwidgets.iwidget.W_photo.list;

import android.os.Bundle;

import androidx.fragment.app.e;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RawPhotoListFragment extends e {
    private ArrayList<Object> photos;

    @Override
    public void b(Bundle bundle) {
        super.b(bundle);

        if (r() != null) {
            String exo = r().getString("position");
            // With Object as element type, Gson yields its default types per element, such as maps
            // and strings.
            Type listType = new TypeToken<ArrayList<Object>>() {
            }.getType();
            // If the "position" argument is absent, Gson returns null and photos stays null.
            photos = new Gson().fromJson(exo, listType);
        }
    }
}
