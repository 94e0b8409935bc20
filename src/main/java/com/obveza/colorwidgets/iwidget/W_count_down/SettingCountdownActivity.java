/*
 * Settings screen for the countdown widget. It shows the change-text control and five tabs over
 * BaseSettingActivity. On the text color tab a picked item sets the text color; on the other tabs
 * it sets the background image or gradient. The preview is then updated.
 */
package com.obveza.colorwidgets.iwidget.W_count_down;

import android.os.Bundle;
import android.view.View;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;
import com.obveza.colorwidgets.iwidget.model.ItemStyle;

public class SettingCountdownActivity extends BaseSettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.im_change_text).setVisibility(View.VISIBLE);
        setupTabs(new int[]{R.string.bg_color, R.string.icon, R.string.font, R.string.font_2, R.string.tv_color});
    }

    @Override
    public void onColorPicked(int pos, ItemStyle itemStyle) {
        if (itemStyle != null) {
            // Only the item's start color is used for the text.
            if (currentTab == R.string.tv_color) {
                settings.setColorText(itemStyle.getColorDefault().colorStart);
                updatePreview();
            } else {
                // A non-empty image takes precedence; otherwise the image is cleared to null so
                // the three gradient colors show.
                if (itemStyle.getImage() != null && !itemStyle.getImage().isEmpty()) {
                    settings.setBgImage(itemStyle.getImage());
                } else {
                    settings.setBgImage(null);
                    settings.setColorBgTop(itemStyle.getColorDefault().colorStart);
                    settings.setColorBgCenter(itemStyle.getColorDefault().colorCenter);
                    settings.setColorBgBottom(itemStyle.getColorDefault().colorEnd);
                }
                updatePreview();
            }
        } else super.onColorPicked(pos, null);
    }
}
