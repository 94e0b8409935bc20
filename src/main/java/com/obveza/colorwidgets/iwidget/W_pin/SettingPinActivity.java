/*
 * Opens the shared settings screen for the pin widget with four tabs, in this order: background
 * colour, text colour, font and avatar.
 */
package com.obveza.colorwidgets.iwidget.W_pin;

import android.os.Bundle;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;

public class SettingPinActivity extends BaseSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTabs(new int[]{R.string.bg_color, R.string.tv_color, R.string.font, R.string.avatar});
    }
}
