/*
 * Sets up an analog clock widget: it shows a preview of the face, lets the user pick a city by
 * tapping the preview, and opens the style settings screen. The inherited settings object is the
 * shared state. onCreate fills in defaults for a new widget, and onActivityResult stores the
 * picked city in it. loadSettings redraws the preview from it through
 * ClockFaceRenderer.renderDefault, while the settings screen receives a Gson JSON copy of it.
 */
package com.obveza.colorwidgets.iwidget.W_analog_clock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_analog_clock.clockimage.ClockFaceRenderer;
import com.obveza.colorwidgets.iwidget.W_clock.TimeZoneActivity;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class AnalogClockActivity extends BaseWidgetActivity {
    private ImageView previewView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pin_setup);

        ((TextView) findViewById(R.id.tv_t)).setText(R.string.analog_clock);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.city);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.content_clock_1);

        previewView = findViewById(R.id.im_preview);
        previewView.setOnClickListener(this::onPreviewClick);

        // The preview is a square two fifths of the screen width; for example, a 1080 px wide
        // screen gives 1080 * 2 / 5 = 432 px on each side.
        int preW = getResources().getDisplayMetrics().widthPixels * 2 / 5;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(preW, preW);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewView.setLayoutParams(layoutParams);

        if (flagChanged) {
            ((TextView) findViewById(R.id.tv_add_widget)).setText(R.string.change_widget);
        }

        // Defaults apply unless an existing widget with a nonzero id is being changed. A color
        // scheme is picked at random by shuffling the renderer's list and taking the first one.
        // Face style 0 is chosen, and watch UI id 1 makes the renderer cut the face to a circle.
        if (settings.getIdWidget() == 0 || !flagChanged) {
            ArrayList<ColorStyle> schemes = ClockBitmapRenderer.createColorSchemes();
            Collections.shuffle(schemes);
            ColorStyle scheme = schemes.get(0);

            settings.setColorBgTop(scheme.colorStart);
            settings.setColorBgBottom(scheme.colorEnd);
            settings.setColorBgCenter(scheme.colorCenter);
            settings.setColorText(Color.WHITE);
            settings.setClockStyle(0);
            settings.setWatchUiId(1);
            // The color stored under the 'other' string is the one ClockFaceRenderer uses for the
            // day and weekday texts.
            settings.putColor(getString(R.string.other), Color.WHITE);
            settings.setFont("quicksand.ttf");
        }

        // This must run after previewView is assigned and the defaults are set, since it renders
        // from settings into that view.
        loadSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 656 is the request code sent by onPreviewClick; the picker returns the chosen city as
        // JSON under 'result_one'.
        if (resultCode == RESULT_OK && data != null && requestCode == 656) {
            String cityJson = data.getStringExtra("result_one");
            if (cityJson != null && !cityJson.isEmpty()) {
                Type type = new TypeToken<City>() {
                }.getType();
                City city = new Gson().fromJson(cityJson, type);
                if (city != null) {
                    // The city sets both the time zone used for the hands and the zone label drawn
                    // by style 5.
                    settings.setClockItem(city);
                    new Handler().postDelayed(this::loadSettings, 500);
                }
            }
        }
    }

    private void onPreviewClick(View view) {
        Intent intent = new Intent(this, TimeZoneActivity.class);
        intent.putExtra("data_pos", 0);
        startActivityForResult(intent, 656);
    }

    public void onSettingClick(View view) {
        Intent intent = new Intent(this, SettingAnalogClockActivity.class);
        // The settings travel as a JSON string, so the other screen works on its own object rather
        // than on this reference.
        intent.putExtra("data_item_widget", new Gson().toJson(settings));
        startActivityForResult(intent, 1);
    }

    @Override
    public void loadSettings() {
        // The style index is read from settings, so the preview shows the face chosen on the
        // settings screen.
        previewView.setImageBitmap(ClockFaceRenderer.renderDefault(this, settings));
    }

}
