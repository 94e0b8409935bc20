/*
 * Settings screen for the quote widget, offering three tabs: background color, text color and
 * font.
 */
package com.obveza.colorwidgets.iwidget.W_quote;

import android.os.Bundle;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;

public class SettingQuoteActivity extends BaseSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTabs(new int[]{R.string.bg_color, R.string.tv_color, R.string.font});
    }
}
