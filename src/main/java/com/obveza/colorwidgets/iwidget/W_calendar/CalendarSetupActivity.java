/*
 * Lets the user pick and preview a calendar widget in a horizontal carousel that snaps one page at
 * a time and shows three rendered previews. For a new widget, the page the carousel settles on
 * sets the widget size. Settings and flagChanged come from the base activity. setupPreview must
 * run in onCreate before loadSettings can be used, since only setupPreview creates the adapter.
 * Edits are handed to SettingCalendarActivity as JSON, and loadSettings re-renders the previews
 * from the refreshed settings.
 */
package com.obveza.colorwidgets.iwidget.W_calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_calendar.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;

public class CalendarSetupActivity extends BaseWidgetActivity {
    private PreviewAdapter adapter;

    /**
     * A widget id of 0 lets the carousel choose the size; any other id pins the carousel to the
     * stored size and covers it with the touch overlay.
     */
    private void setupPreview() {
        ((TextView) findViewById(R.id.tv_top)).setText(R.string.calendar);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.next);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.content_calendar);
        RecyclerView rv = findViewById(R.id.rv_preview);
        rv.setAdapter(adapter = new PreviewAdapter());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rv);

        if (settings.getIdWidget() == 0) {
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // the page the carousel snapped to becomes the widget size (1-based)
                        View view = snapHelper.findSnapView(layoutManager);
                        if (view == null) return;
                        // Positions 0, 1 and 2 map to sizes 1, 2 and 3, so snapping onto the
                        // middle page stores size 2.
                        int size = layoutManager.getPosition(view);
                        size++;
                        // Writing only on change means repeated idle events on the same page leave
                        // settings untouched.
                        if (size != settings.getSize()) {
                            settings.setSize(size);
                        }

                    }
                }
            });
        } else {
            // This is the reverse of the size mapping: a stored size of 3 shows position 2.
            rv.scrollToPosition(settings.getSize() - 1);
            View vTouch = findViewById(R.id.v_touch);
            vTouch.setVisibility(View.VISIBLE);
            // The empty listener makes the overlay clickable, so taps that reach it are consumed
            // and do nothing.
            vTouch.setOnClickListener(v -> {
            });
        }

        if (flagChanged) {
            adapter.setCalendar(this, settings);
            ((TextView) findViewById(R.id.tv_add_widget)).setText(R.string.change_widget);
        } else {
            // A null config means the adapter skips notifyDataSetChanged. That is fine here
            // because the adapter was just attached and has not bound any rows yet.
            adapter.setCalendar(this, null);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_setup);
        setupPreview();
    }

    public void onSettingCalendar(View view) {
        Intent intent = new Intent(this, SettingCalendarActivity.class);
        // The whole settings object travels as JSON under this key, and request code 1 identifies
        // the result.
        intent.putExtra("data_item_widget", new Gson().toJson(settings));
        startActivityForResult(intent, 1);
    }


    @Override
    public void loadSettings() {
        super.loadSettings();
        adapter.setCalendar(this, settings);
    }
}
