/*
 * Sets up a countdown widget with the same size-choosing paged preview as the color clock. The
 * target time is picked through a date dialog followed by a time dialog. New widgets get a random
 * color scheme, white text, two default fonts and a target 19 hours from now. Each change to the
 * target ends in loadSettings, which renders the three countdown previews on a worker thread and
 * posts them to PreviewAdapter on the main thread. Styling is handed over to
 * SettingCountdownActivity.
 */
package com.obveza.colorwidgets.iwidget.W_count_down;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.obveza.colorwidgets.iwidget.W_count_down.render.CountdownImageRenderer;
import com.obveza.colorwidgets.iwidget.W_note.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class CountDownActivity extends BaseWidgetActivity {

    /**
     * These hold one countdown preview per widget size, 1 to 3, filled by the worker thread in
     * loadSettings.
     */
    private Bitmap previewBitmap1;
    private Bitmap previewBitmap2;
    private Bitmap previewBitmap3;
    private PreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        setupPreview();
    }

    public void onSetTime(View view) {
        // The dialog opens on today's date and reports through onDateSet.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this::onDateSet, Calendar.getInstance());
        // The earliest selectable date is 19 hours ahead, the same offset as the default target.
        // At 10:00 that is 05:00 tomorrow, so today is excluded.
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.add(Calendar.HOUR_OF_DAY, 19);
        datePickerDialog.setMinDate(curCalendar);
        datePickerDialog.setAccentColor("#FF5722");
        datePickerDialog.setCancelColor("#FF5722");
        datePickerDialog.setOkColor("#FF5722");
        datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    public void onSettingClock(View view) {
        Intent intent = new Intent(this, SettingCountdownActivity.class);
        // Settings go over as JSON under "data_item_widget"; this class has no onActivityResult
        // override for request code 1.
        intent.putExtra("data_item_widget", new Gson().toJson(settings));
        startActivityForResult(intent, 1);
    }

    private void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar's months. The target becomes midnight of the
        // picked day, milliseconds keep their current value, and if the time dialog is cancelled
        // the target stays at midnight.
        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        settings.setTime(calendar.getTimeInMillis());
        // The time dialog opens 200 ms later and builds on the date already stored in settings.
        new Handler().postDelayed(() -> {
            // Passing true selects 24-hour mode.
            final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this::onTimeSet, true);
            timePickerDialog.setAccentColor("#FF5722");
            timePickerDialog.setCancelColor("#FF5722");
            timePickerDialog.setOkColor("#FF5722");
            timePickerDialog.show(getSupportFragmentManager(), "Timepickerdialog");
        }, 200);
    }

    /**
     * Keeps the stored date and replaces only hour, minute and second. For example, midnight on
     * the picked day plus 14:30:00 gives 14:30 that day.
     */
    private void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(settings.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        settings.setTime(calendar.getTimeInMillis());
        Toast.makeText(this, getString(R.string.done), Toast.LENGTH_SHORT).show();
        // Redraws the previews with the new target.
        loadSettings();
    }

    private void setupPreview() {

        // No tap callback is given, so preview taps here open nothing.
        previewAdapter = new PreviewAdapter(null);
        RecyclerView rvPreview = findViewById(R.id.rv_preview);
        rvPreview.setAdapter(previewAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        rvPreview.setLayoutManager(layoutManager);

        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPreview);
        // Only new widgets (id 0) pick a size by scrolling; the snap page index plus one is the
        // size, so page 1 gives size 2.
        if (settings.getIdWidget() == 0) rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(layoutManager);
                    if (centerView == null) return;
                    final int snapPosition = layoutManager.getPosition(centerView);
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
            // A click listener that does nothing makes the overlay clickable, so taps on it are
            // consumed.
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
        // Defaults apply for new widgets, or when flagChanged is false. Shuffling and then taking
        // the first entry picks one random scheme, and the list must not be empty.
        if (settings.getIdWidget() == 0 || !flagChanged) {
            ArrayList<ColorStyle> colorSchemes = ClockBitmapRenderer.createColorSchemes();
            Collections.shuffle(colorSchemes);
            ColorStyle colorDefault = colorSchemes.get(0);
            // The default target is 19 hours from now, matching the minimum date onSetTime allows.
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.add(Calendar.HOUR_OF_DAY, 19);
            settings.setTime(curCalendar.getTimeInMillis());
            settings.setColorBgTop(colorDefault.colorStart);
            settings.setColorBgBottom(colorDefault.colorEnd);
            settings.setColorBgCenter(colorDefault.colorCenter);
            settings.setColorText(Color.WHITE);
            settings.setClockStyle(0);
            settings.setFont("HelveticaNeue-CondensedBlack-10.ttf");
            settings.setFontTvDay("HelveticaNeue-UltraLight-06.ttf");
        }
        // This runs after the defaults so that the first previews show them.
        loadSettings();
    }

    @Override
    public void loadSettings() {
        // This Handler binds to the Looper of the calling thread, which is the main thread for the
        // calls shown here, so setBitmaps runs on the UI thread.
        final Handler handler = new Handler(msg -> {
            previewAdapter.setBitmaps(previewBitmap1, previewBitmap2, previewBitmap3);
            return true;
        });
        // All three sizes are rendered before the single message is sent, and each call starts its
        // own thread.
        new Thread(() -> {
            previewBitmap1 = CountdownImageRenderer.renderCountdownImage(CountDownActivity.this, 1, settings);
            previewBitmap2 = CountdownImageRenderer.renderCountdownImage(CountDownActivity.this, 2, settings);
            previewBitmap3 = CountdownImageRenderer.renderCountdownImage(CountDownActivity.this, 3, settings);
            handler.sendEmptyMessage(1);
        }).start();
    }
}
