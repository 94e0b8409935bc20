/*
 * Lets the user pick a clock widget layout by swiping a horizontal, page-snapping preview of three
 * pages, then choose cities for it. The 1-based stored size mirrors the snapped page: 1 is a
 * single city, and 2 and 3 are four-city grid and list views. Tapping a page opens
 * TimeZoneActivity, and the cities it returns are kept in fields and rendered into the preview.
 * onAddWidget writes those fields into settings only when the current page has its cities. So a
 * pick must arrive through onActivityResult before adding succeeds, even when editing an existing
 * widget.
 */
package com.obveza.colorwidgets.iwidget.W_clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;
import com.obveza.colorwidgets.iwidget.W_clock.renderer.ClockRenderer;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;

import java.lang.reflect.Type;

public class ClockSetupActivity extends BaseWidgetActivity {

    /**
     * Receives one rendered bitmap per page, and its tap callback reports the 0-based page
     * position.
     */
    private PreviewAdapter previewAdapter;
    /**
     * Result of the single-city picker; stays null until a pick arrives, so onAddWidget refuses
     * page 1 until then.
     */
    private City selectedClock;
    /**
     * Result of the multi-city picker, shared by pages 2 and 3.
     */
    private City[] selectedClocks;
    private TextView titleView;
    private TextView contentView;

    /**
     * Writes settings only when the page really changed. Pages 2 and 3 share the world-clock
     * texts.
     */
    private void setClockMode(final int mode) {
        if (settings.getSize() != mode) {
            settings.setSize(mode);
            // update tab UI
            if (mode == 1) {
                titleView.setText(R.string.city);
                contentView.setText(R.string.content_clock_1);
            } else {
                titleView.setText(R.string.world_clock);
                contentView.setText(R.string.content_clock_2);
            }
        }
    }

    /**
     * The position goes to TimeZoneActivity as its mode. Position 0 asks for one city under code
     * 656, and any other position asks for four under code 655. For example, tapping page 3 sends
     * data_pos 2 with code 655.
     */
    private void openTimeZoneList(int position) {
        Intent intent = new Intent(this, TimeZoneActivity.class);
        intent.putExtra("data_pos", position);
        final int requestCode = position == 0 ? 656 : 655;
        startActivityForResult(intent, requestCode);
    }

    private void setupPreview() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        // the texts of the stored page; setClockMode changes them when the page changes
        titleView.setText(settings.getSize() == 1 ? R.string.city : R.string.world_clock);
        contentView.setText(settings.getSize() == 1 ? R.string.content_clock_1 : R.string.content_clock_2);
        ImageView setting = findViewById(R.id.im_setting_clock);
        setting.setVisibility(View.GONE);
        View customize = findViewById(R.id.tv_customize);
        customize.setVisibility(View.GONE);

        // Each snap stops on exactly one page, which the idle-scroll handling below reads as the
        // chosen mode.
        final RecyclerView rvPreview = findViewById(R.id.rv_preview);
        previewAdapter = new PreviewAdapter(this::openTimeZoneList);
        rvPreview.setAdapter(previewAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        rvPreview.setLayoutManager(layoutManager);
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPreview);
        // Editing an existing widget jumps to its stored page (size 2 becomes position 1). A touch
        // overlay then sends every tap to that page's picker.
        if (flagChanged) {
            rvPreview.scrollToPosition(settings.getSize() - 1);
            View touch = findViewById(R.id.v_touch);
            touch.setVisibility(View.VISIBLE);
            touch.setOnClickListener(v -> openTimeZoneList(settings.getSize() - 1));
            final TextView btnAdd = findViewById(R.id.tv_add_widget);
            btnAdd.setText(R.string.change_widget);
            // Shows the widget's current cities: one stored city fills page 1, and more than one
            // stored item fills both the grid and list pages.
            if (settings.getClockItemList().size() == 1) {
                City city = settings.getClockItemList().get(0);
                previewAdapter.setBitmap(
                        ClockRenderer.renderClock(this, true, city.alpha3Code, city.name), 1);
            } else if (settings.getClockItems().length > 1) {
                previewAdapter.setBitmap(ClockRenderer.renderCityGrid(this, settings.getClockItems()), 2);
                previewAdapter.setBitmap(ClockRenderer.renderCityList(this, settings.getClockItems()), 3);
            }
        } else {
            // when restricted, the preview stays fixed on the third page
            if (settings.getIdWidget() != 0 && settings.getSize() == 2) {
                settings.setSize(3);
                rvPreview.scrollToPosition(2);
                View touch = findViewById(R.id.v_touch);
                touch.setVisibility(View.VISIBLE);
                touch.setOnClickListener(v -> openTimeZoneList(2));
                return;
            }
            rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only a settled scroll counts, so pages passed during a fling don't change
                    // the mode.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        final View view = snapHelper.findSnapView(layoutManager);
                        // No snap view exists when nothing is laid out.
                        if (view == null) {
                            return;
                        }

                        final int position = layoutManager.getPosition(view);
                        // when restricted, the third page can't be selected
                        if (settings.getIdWidget() != 0 && position == 2) {
                            rvPreview.scrollToPosition(1);
                        } else {
                            // The 0-based position becomes the 1-based size, so snapping onto
                            // position 1 selects size 2.
                            setClockMode(position + 1);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Each request code matches the extra key TimeZoneActivity sets for that mode.
            if (requestCode == 656) {
                String json = data.getStringExtra("result_one");
                if (json != null && !json.isEmpty()) {
                    Type type = new TypeToken<City>() {
                    }.getType();
                    // Gson may yield null for JSON such as "null", hence the check before
                    // rendering.
                    selectedClock = new Gson().fromJson(json, type);
                    if (selectedClock != null) {
                        previewAdapter.setBitmap(ClockRenderer.renderClock(
                                this, true, selectedClock.alpha3Code, selectedClock.name), 1);
                    }
                }
            } else if (requestCode == 655) {
                String json = data.getStringExtra("result_mul");
                if (json != null && !json.isEmpty()) {
                    Type type = new TypeToken<City[]>() {
                    }.getType();
                    // Mode 10 of the picker sends a JSON list, which parses into this array the
                    // same way.
                    selectedClocks = new Gson().fromJson(json, type);
                    if (selectedClocks != null) {
                        // One city set drives both multi-city pages, so both are re-rendered
                        // together.
                        previewAdapter.setBitmap(ClockRenderer.renderCityGrid(this, selectedClocks), 2);
                        previewAdapter.setBitmap(ClockRenderer.renderCityList(this, selectedClocks), 3);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_setup);
        // The layout must be inflated before setupPreview looks up its views.
        setupPreview();
    }

    @Override
    public void onAddWidget(View view) {
        // Sizes 2 and 3 both save the four-city array.
        if (settings.getSize() == 1) {
            if (selectedClock == null) {
                Toast.makeText(this, getString(R.string.one_city), Toast.LENGTH_SHORT).show();
                // Returning before super leaves the widget unadded, so the user can still pick.
                return;
            }

            settings.setClockItem(selectedClock);
        } else {
            if (selectedClocks == null) {
                Toast.makeText(this, getString(R.string.four_city), Toast.LENGTH_SHORT).show();
                return;
            }

            settings.setClockItems(selectedClocks);
        }
        // Runs only after the matching selection has been written into settings.
        super.onAddWidget(view);
    }
}
