/*
 * Opens the calendar widget's settings screen and gives the base settings activity four tab
 * labels, in this order: background color, today, other and font.
 */
package com.obveza.colorwidgets.iwidget.W_calendar;

import android.os.Bundle;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;

public class SettingCalendarActivity extends BaseSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs(new int[]{
                R.string.bg_color,  R.string.today, R.string.other , R.string.font
        });
    }
}
