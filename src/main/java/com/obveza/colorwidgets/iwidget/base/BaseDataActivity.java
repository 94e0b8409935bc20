package com.obveza.colorwidgets.iwidget.base;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.lang.reflect.Type;

/**
 * Screens that edit one widget's config, passed in as JSON under "data_item_widget".
 */
public class BaseDataActivity extends BaseActivity {
    public WidgetConfig settings;
    public boolean flagChanged;

    /**
     * Afterwards settings is never null: a missing intent, a missing or empty extra, or JSON that
     * parses to null falls back to a default WidgetConfig.
     */
    private void loadSettings() {
        Intent intent = getIntent();
        if (intent != null) {
            String strJson = intent.getStringExtra("data_item_widget");
            flagChanged = intent.getBooleanExtra("data_flag_change", false);
            if (strJson != null && !strJson.isEmpty()) {
                Type type = new TypeToken<WidgetConfig>() {
                }.getType();
                settings = new Gson().fromJson(strJson, type);
            }
        }
        if (settings == null) {
            settings = new WidgetConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses that read settings in their own onCreate after
        // calling super see it filled in. A screen recreated (on rotation, say) takes back the
        // settings it had, unsaved changes included.
        loadSettings();
        if (savedInstanceState != null) {
            settings = new Gson().fromJson(savedInstanceState.getString("data_item_widget"), WidgetConfig.class);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data_item_widget", new Gson().toJson(settings));
    }
}
