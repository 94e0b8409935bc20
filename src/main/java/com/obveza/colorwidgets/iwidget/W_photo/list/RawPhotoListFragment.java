/*
 * Decodes the JSON string in the "position" argument into an untyped list when the fragment is
 * created; photos stays null when there are no arguments.
 */
package com.obveza.colorwidgets.iwidget.W_photo.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RawPhotoListFragment extends Fragment {
    private ArrayList<Object> photos;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getArguments() != null) {
            String json = getArguments().getString("position");
            // With Object as the element type, Gson uses its default forms: JSON objects become
            // maps, numbers become doubles and strings stay strings.
            Type listType = new TypeToken<ArrayList<Object>>() {
            }.getType();
            photos = new Gson().fromJson(json, listType);
        }
    }
}
