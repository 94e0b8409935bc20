/*
 * Shows a square preview of the pin widget, rendered by PinWidgetRenderer from the inherited
 * settings, and opens SettingPinActivity with those settings serialized as JSON so they can be
 * edited. The settings and flagChanged fields come from BaseWidgetActivity, and loadSettings is
 * the hook that redraws the preview from them.
 */
package com.obveza.colorwidgets.iwidget.W_pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_pin.render.PinWidgetRenderer;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;

public class PinSetupActivity extends BaseWidgetActivity {

    private ImageView previewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_setup);

        previewImage = findViewById(R.id.im_preview);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each side of the preview is two fifths of the screen width; a 1080-pixel-wide screen
        // gives a 432x432 view, centred in its parent.
        int viewWidth = screenWidth * 2 / 5;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewImage.setLayoutParams(layoutParams);

        // This must run after previewImage is found, because loadSettings draws into it.
        loadSettings();

        if (flagChanged) {
            ((TextView) findViewById(R.id.tv_add_widget)).setText(R.string.change_widget);
        }
    }

    public void onSettingClick(View v) {
        Intent intent = new Intent(this, SettingPinActivity.class);
        intent.putExtra("data_item_widget", new Gson().toJson(settings));

        // Request code 1 is returned with the result, so it must match whatever checks the result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void loadSettings() {
        previewImage.setImageBitmap(PinWidgetRenderer.renderWidget(this, settings));
    }
}
