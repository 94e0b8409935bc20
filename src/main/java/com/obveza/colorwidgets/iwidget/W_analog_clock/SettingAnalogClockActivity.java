/*
 * Edits the analog clock through tabs for background, face style, font, text color and the extra
 * color. Each pick writes into the shared settings and calls updatePreview. The style tab shows a
 * ClockFaceAdapter grid whose thumbnails are drawn from that same settings object, which is why
 * the shape checkbox also refreshes the grid.
 */
package com.obveza.colorwidgets.iwidget.W_analog_clock;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_analog_clock.adapter.ClockFaceAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseSettingActivity;
import com.obveza.colorwidgets.iwidget.model.ItemStyle;

public class SettingAnalogClockActivity extends BaseSettingActivity {

    private ClockFaceAdapter faceAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupTabs(new int[]{R.string.bg_color,R.string.setting_style_option, R.string.font, R.string.color, R.string.other});

        CheckBox checkBox = findViewById(R.id.cb_circle);
        checkBox.setVisibility(View.VISIBLE);
        // Checked maps to watch UI id 1, which the renderer turns into a circular mask; unchecked
        // gives 0, a rounded square.
        checkBox.setChecked(settings.getWatchUiId() == 1);
        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            settings.setWatchUiId(checked ? 1 : 0);
            if (faceAdapter != null) {
                // Thumbnails are rendered on bind, so rebinding them is what applies the new mask
                // shape.
                faceAdapter.notifyDataSetChanged();
            }
            updatePreview();
        });
    }

    @Override
    public void selectTab(int id) {
        super.selectTab(id);
        if (id == R.string.setting_style_option) {
            // The adapter is built once and reused, and it is only set when the list currently
            // shows another tab's adapter, so reselecting the style tab does not rebuild it.
            if (recyclerView.getAdapter() != faceAdapter) {
                if (faceAdapter == null) {
                    faceAdapter = new ClockFaceAdapter(settings, this::onFaceSelected);
                }
                recyclerView.setAdapter(faceAdapter);
                // Three columns match the cell size ClockFaceAdapter derives from a third of the
                // screen width.
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
            }
        }
    }

    @Override
    public void onColorPicked(int position, ItemStyle itemStyle) {
        if (itemStyle != null) {
            if (currentTab == R.string.other) {
                // The key is the 'other' string, the same key ClockFaceRenderer reads for the day
                // and weekday texts.
                settings.putColor(getString(currentTab), itemStyle.getColorDefault().colorStart);
            } else if (currentTab == R.string.color) {
                settings.setColorText(itemStyle.getColorDefault().colorStart);
            } else {
                // Every remaining tab is treated as the background. An image path takes
                // precedence; otherwise the image is cleared so the renderer falls back to the
                // gradient colors set here.
                if (itemStyle.getImage() != null && !itemStyle.getImage().isEmpty()) {
                    settings.setBgImage(itemStyle.getImage());
                } else {
                    settings.setBgImage(null);
                    settings.setColorBgTop(itemStyle.getColorDefault().colorStart);
                    settings.setColorBgCenter(itemStyle.getColorDefault().colorCenter);
                    settings.setColorBgBottom(itemStyle.getColorDefault().colorEnd);
                }
                updatePreview();
                return;
            }
            updatePreview();
            return;
        }
        // Only a null style reaches the base class.
        super.onColorPicked(position, null);
    }

    private void onFaceSelected(int style) {
        settings.setClockStyle(style);
        updatePreview();
    }
}
