/*
 * Sets up a day counter widget and previews it in three sizes. setupPreview builds a horizontal
 * page-snapping list. When the widget id is 0, the page the user settles on sets the size. When
 * the id is 0 or flagChanged is false, it also seeds settings with a random colour scheme, the
 * current time, white text, style 0 and a default font. loadSettings renders one preview bitmap
 * per size type on a worker thread and hands them to the adapter through a Handler. The date
 * picker and the settings screen change the shared settings before the previews are redrawn.
 */
package com.obveza.colorwidgets.iwidget.W_daycounter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.W_daycounter.render.DayCounterRenderer;
import com.obveza.colorwidgets.iwidget.W_note.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DaysCounterActivity
        extends BaseWidgetActivity {
    private Bitmap previewBitmap1;
    private Bitmap previewBitmap2;
    private Bitmap previewBitmap3;

    private PreviewAdapter adapter;

    private void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Hours, minutes and seconds are set to zero, but Calendar.set leaves the millisecond
        // field at its current value.
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

        settings.setTime(calendar.getTimeInMillis());

        Toast.makeText(this, getString(R.string.done), Toast.LENGTH_SHORT).show();

        loadSettings();
    }

    private void setupPreview() {
        RecyclerView recyclerView = findViewById(R.id.rv_preview);
        // The adapter starts with no bitmaps; loadSettings fills them in once they are rendered.
        recyclerView.setAdapter(adapter = new PreviewAdapter(null));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        if (settings.getIdWidget() == 0) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        View centerView = snapHelper.findSnapView(layoutManager);
                        if (centerView == null) {
                            return;
                        }
                        // Pages 0, 1 and 2 map to sizes 1, 2 and 3, the same numbers passed as
                        // render types in loadSettings.
                        int size = layoutManager.getPosition(centerView) + 1;
                        if (size != settings.getSize()) {
                            settings.setSize(size);
                        }
                    }
                }
            });
        } else {
            // An existing widget opens on its saved size page. The empty listener makes the
            // overlay clickable, so it consumes the taps it receives.
            recyclerView.scrollToPosition(settings.getSize() - 1);
            View vTouch = findViewById(R.id.v_touch);
            vTouch.setVisibility(View.VISIBLE);
            vTouch.setOnClickListener((View v) -> {
            });
        }

        if (flagChanged) {
            ((TextView) findViewById(R.id.tv_add_widget)).setText(R.string.change_widget);
        }

        if (settings.getIdWidget() == 0 || !flagChanged) {
            ArrayList<ColorStyle> colorStyles = ClockBitmapRenderer.createColorSchemes();
            // Shuffling and then taking the first entry picks a random colour scheme.
            Collections.shuffle(colorStyles);
            ColorStyle colorStyle = colorStyles.get(0);

            settings.setTime(System.currentTimeMillis());

            settings.setColorBgTop(colorStyle.colorStart);
            settings.setColorBgBottom(colorStyle.colorEnd);
            settings.setColorBgCenter(colorStyle.colorCenter);
            settings.setColorText(Color.WHITE);
            settings.setClockStyle(0);
            settings.setFont("HelveticaNeue-UltraLight-06.ttf");
        }

        loadSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_counter);
        setupPreview();
    }

    public void onSetTime(View view) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this::onDateSet,
                Calendar.getInstance()
        );
        // Dates after today cannot be chosen, so the picked day is today or earlier.
        datePickerDialog.setMaxDate(Calendar.getInstance());
        datePickerDialog.setAccentColor("#FF5722");
        datePickerDialog.setCancelColor("#FF5722");
        datePickerDialog.setOkColor("#FF5722");

        datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    public void onSettingClock(View view) {
        Intent clockIntent = new Intent(this, SettingDaysCounterActivity.class);
        // The whole settings object is passed as JSON under data_item_widget, with request code 1.
        clockIntent.putExtra(
                "data_item_widget",
                new Gson().toJson(settings)
        );

        startActivityForResult(clockIntent, 1);
    }

    @Override
    public void loadSettings() {

        // The Handler is built on the thread that calls loadSettings, so the adapter update runs
        // there once rendering finishes.
        Handler handler = new Handler((Message msg) -> {
            adapter.setBitmaps(previewBitmap1, previewBitmap2, previewBitmap3);
            return true;
        });

        // All three bitmaps are written before the message is sent, so the adapter receives a
        // complete set.
        new Thread(() -> {
            previewBitmap1 = DayCounterRenderer.renderDefault(this, 1, settings);
            previewBitmap2 = DayCounterRenderer.renderDefault(this, 2, settings);
            previewBitmap3 = DayCounterRenderer.renderDefault(this, 3, settings);
            handler.sendEmptyMessage(1);
        }).start();

    }
}
