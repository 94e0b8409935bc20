/*
 * Sets up a color clock widget. It shows a horizontally paged preview, and for a new widget the
 * page the user settles on picks the widget size. It also starts from a randomly chosen color
 * scheme. Every settings change ends in loadSettings, which renders three preview bitmaps off the
 * main thread and hands them to PreviewAdapter. Tapping a preview opens TimeZoneActivity, and the
 * City it returns under request code 656 becomes the clock item before the previews are redrawn.
 * Adding a widget with clock style 7 is blocked behind a premium dialog unless AdConfig reports
 * premium.
 */
package com.obveza.colorwidgets.iwidget.W_color_clock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.SettingActivityNew;
import com.obveza.colorwidgets.iwidget.W_clock.TimeZoneActivity;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.W_note.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.dialog.ProDialog;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ColorClockActivity extends BaseWidgetActivity {

    /**
     * These hold one preview per widget size, 1 to 3. The render thread in loadSettings writes
     * them, and the main thread reads them when that thread's message arrives.
     */
    public Bitmap previewBitmap1;
    public Bitmap previewBitmap2;
    public Bitmap previewBitmap3;
    public PreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_setup);
        setupPreview();
    }

    public void onSettingClock(View view) {
        // The current settings travel as JSON under "data_item_widget". Request code 1 has no case
        // in this class's onActivityResult, so it gets only the super call.
        Intent intent = new Intent(this, SettingColorClockActivity.class);
        intent.putExtra("data_item_widget", new Gson().toJson(settings));
        startActivityForResult(intent, 1);
    }

    private void setupPreview() {

        // Each preview tap passes its adapter position on to the time zone picker.
        previewAdapter = new PreviewAdapter((position) -> {
            openTimeZonePicker(position);
        });
        RecyclerView rvPreview = findViewById(R.id.rv_preview);
        rvPreview.setAdapter(previewAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPreview.setLayoutManager(layoutManager);
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPreview);
        // Only a widget not yet placed (id 0) may have its size chosen by scrolling.
        if (settings.getIdWidget() == 0) rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    if (centerView == null) return;
                    final int snapPosition = layoutManager.getPosition(centerView);
                    // Snap positions start at 0 while sizes start at 1, so page 0 gives size 1 and
                    // page 2 gives size 3.
                    int size = snapPosition + 1;
                    if (size != settings.getSize()) {
                        settings.setSize(size);
                    }
                }
            }
        });
        else {
            // an existing widget keeps its size, so the preview is locked
            rvPreview.scrollToPosition(settings.getSize() - 1);
            // A click listener that does nothing makes the overlay clickable, so taps that land on
            // it are consumed.
            View vTouch = findViewById(R.id.v_touch);
            vTouch.setVisibility(View.VISIBLE);
            vTouch.setOnClickListener((v) -> {
            });
        }
        // When flagChanged is set, the add button is relabelled with the change_widget text.
        if (flagChanged) {
            final TextView tvAddWidget = findViewById(R.id.tv_add_widget);
            tvAddWidget.setText(R.string.change_widget);
        }
        // New widgets, and any widget whose flagChanged is false, start from defaults: white text,
        // style 0 and the two default fonts. Shuffling and then taking index 0 picks one scheme at
        // random, which needs createColorSchemes to return at least one entry.
        if (settings.getIdWidget() == 0 || !flagChanged) {
            ArrayList<ColorStyle> colorSchemes = ClockBitmapRenderer.createColorSchemes();
            Collections.shuffle(colorSchemes);
            ColorStyle colorDefault = colorSchemes.get(0);
            settings.setColorBgTop(colorDefault.colorStart);
            settings.setColorBgBottom(colorDefault.colorEnd);
            settings.setColorBgCenter(colorDefault.colorCenter);
            settings.setColorText(Color.WHITE);
            settings.setClockStyle(0);
            settings.setFont("Arial.ttf");
            settings.setFontTvDay("dancing.ttf");
        }
        // This runs after the defaults so that the first previews show them.
        loadSettings();
    }

    @Override
    public void loadSettings() {
        // A Handler built this way binds to the Looper of the thread that calls loadSettings,
        // which is the main thread for the calls shown here. So setBitmaps runs on the UI thread
        // once the worker's message arrives.
        final Handler handler = new Handler(msg -> {
            previewAdapter.setBitmaps(previewBitmap1, previewBitmap2, previewBitmap3);
            return true;
        });
        // All three sizes are rendered before the single message is sent, so the adapter always
        // receives a full set. Each call starts its own thread.
        new Thread(() -> {
            previewBitmap1 = ClockBitmapRenderer.render(ColorClockActivity.this, 1, settings);
            previewBitmap2 = ClockBitmapRenderer.render(ColorClockActivity.this, 2, settings);
            previewBitmap3 = ClockBitmapRenderer.render(ColorClockActivity.this, 3, settings);
            handler.sendEmptyMessage(1);
        }).start();
    }

    /**
     * The chosen city comes back through onActivityResult under request code 656.
     */
    private void openTimeZonePicker(int clockSelected) {
        Intent intent = new Intent(this, TimeZoneActivity.class);
        intent.putExtra("data_pos", 0);
        startActivityForResult(intent, 656);
    }

    @Override
    public void onAddWidget(View v) {
        // Style 7 requires premium. Without it, the dialog's action opens the settings screen with
        // "data_premium" set, and the widget is not added.
        if (settings.getClockStyle() == 7 && !AdConfig.isPremium(this)) {
            new ProDialog(this, () -> {
                final Intent intent = new Intent(ColorClockActivity.this, SettingActivityNew.class);
                intent.putExtra("data_premium", true);
                startActivity(intent);
            }).show();
            return;
        }
        super.onAddWidget(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 656:
                    // The picker returns the city as JSON under "result_one". A null or empty
                    // string, or JSON that parses to null, leaves settings unchanged.
                    String city = data.getStringExtra("result_one");
                    if (city != null && !city.isEmpty()) {
                        Type cityType = new TypeToken<City>() {
                        }.getType();
                        City cityObj = new Gson().fromJson(city, cityType);
                        if (cityObj != null) {
                            settings.setClockItem(cityObj);
                            // The previews are redrawn 500 ms later on the current thread's Looper
                            // rather than at once.
                            new Handler().postDelayed(this::loadSettings, 500);
                        }
                    }
                    break;

            }
        }
    }
}
