/*
 * Builds the settings screen for a note widget, passing three tab titles (color, font and avatar)
 * in this order to the inherited setupTabs after base creation.
 */
package com.obveza.colorwidgets.iwidget.W_note;

import android.os.Bundle;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;

public class SettingNoteActivity extends BaseSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs(new int[]{
                R.string.color,
                R.string.font,
                R.string.avatar
        });
    }
}
