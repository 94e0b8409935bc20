/*
 * Screen for setting up a quote widget. It picks the stored quote and default colors, then shows
 * three size previews in a horizontally paged list. For a new widget, paging through the list sets
 * the widget size. For an existing widget, the list is fixed at the current size and covered by a
 * touch-absorbing view. Settings are edited in SettingQuoteActivity, and the previews are redrawn
 * through loadSettings.
 */
package com.obveza.colorwidgets.iwidget.W_quote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_quote.adapter.QuotePreviewAdapter;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;

import java.util.Arrays;
import java.util.List;

public class QuoteSetupActivity extends BaseWidgetActivity {

    /**
     * Set when a widget id already exists but no quote index was stored; it keeps the default
     * add-widget label in setupViews.
     */
    private boolean widgetAdded = false;
    private QuotePreviewAdapter quoteAdapter;

    // Puts the selected quote and author into the settings and resets the default colors when needed.
    private void loadQuote() {
        // The same index is used in both arrays, so the author array needs an entry at every index
        // the sentence array has.
        List<String> arrSentence = Arrays.asList(getResources().getStringArray(R.array.arr_quote_sentence));
        List<String> arrAuthor = Arrays.asList(getResources().getStringArray(R.array.quote_author));
        int index = settings.getQuoteIndex();
        if (index == -1) {
            if (settings.getIdWidget() != 0) {
                widgetAdded = true;
            }
            index = 0;
            settings.setQuoteIndex(0);
        }
        // An index past the end shows the first quote, e.g. index 12 with 10 sentences shows entry
        // 0; the stored index is left unchanged.
        if (index <= arrSentence.size() - 1) {
            settings.setQuote(arrSentence.get(index));
            settings.setAuthor(arrAuthor.get(index));
        } else {
            settings.setQuote(arrSentence.get(0));
            settings.setAuthor(arrAuthor.get(0));
        }
        // Defaults are applied when there is no widget id yet or flagChanged is false, overwriting
        // any colors already in settings.
        if (settings.getIdWidget() == 0 || !flagChanged) {
            settings.setColorBgTop(Color.parseColor("#6CC6F3"));
            settings.setColorText(Color.WHITE);
            settings.setColorBgBottom(Color.parseColor("#F29BF5"));
            // -1 leaves the centre unset, so the background is the two-colour gradient
            settings.setColorBgCenter(-1);
        }
    }

    private void setupViews() {
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(getResources().getString(R.string.quote_title));

        RecyclerView rvPreview = findViewById(R.id.rv_preview);
        quoteAdapter = new QuotePreviewAdapter();
        rvPreview.setAdapter(quoteAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvPreview.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPreview);
        // The previews are rendered from settings, so this must run after loadQuote has filled in
        // the quote and colors.
        quoteAdapter.loadBitmaps(this, settings);

        if (settings.getIdWidget() != 0) {
            if (!widgetAdded) {
                TextView addWidget = findViewById(R.id.tv_add_widget);
                addWidget.setText(R.string.change_widget);
            }
            // Size is 1-based and matches adapter position size - 1, e.g. size 2 scrolls to
            // position 1, the wide preview.
            rvPreview.scrollToPosition(settings.getSize() - 1);
            final View vTouch = findViewById(R.id.v_touch);
            vTouch.setVisibility(View.VISIBLE);
            // The empty listener makes the overlay consume clicks over the area it covers.
            vTouch.setOnClickListener(v -> {});
        } else {
            // Only new widgets take their size from the page the list snaps to once scrolling
            // stops: position 0 gives size 1, 1 gives 2, and 2 gives 3.
            rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        View snapView = snapHelper.findSnapView(layoutManager);
                        if (snapView == null) {
                            return;
                        }
                        int snapPosition = layoutManager.getPosition(snapView);
                        // Settings are written only when the size actually changes.
                        if (settings.getSize() != snapPosition + 1) {
                            settings.setSize(snapPosition + 1);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_setup);

        loadQuote();

        setupViews();
    }

    public void onSettingQuote(View v) {
        Intent intent = new Intent(this, SettingQuoteActivity.class);
        // The current settings travel as JSON under "data_item_widget", and the activity is
        // started with request code 1.
        intent.putExtra("data_item_widget", new Gson().toJson(settings));
        startActivityForResult(intent, 1);
    }

    @Override
    public void loadSettings() {
        quoteAdapter.loadBitmaps(this, settings);
    }
}
