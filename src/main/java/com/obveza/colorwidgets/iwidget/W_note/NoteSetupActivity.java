/*
 * Sets up a note widget with a horizontally paged preview list, where tapping a page opens a
 * dialog to edit the note's title and text. For a new widget, the snapped page picks the note
 * style and stores it as a 1-based size. For an existing widget, the saved style is scrolled into
 * view and an overlay opens the same editor. A separate settings screen receives the settings as
 * JSON, and adding is refused while both title and text are empty.
 */
package com.obveza.colorwidgets.iwidget.W_note;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_note.adapter.PreviewAdapter;
import com.obveza.colorwidgets.iwidget.W_note.dialog.NoteEditDialog;
import com.obveza.colorwidgets.iwidget.base.BaseWidgetActivity;

public class NoteSetupActivity extends BaseWidgetActivity {

    private PreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_setup);
        setupPreview();
    }

    private void setupPreview() {
        // Stamps the current time into settings each time the screen is set up.
        settings.setTime(System.currentTimeMillis());

        RecyclerView rcPreview = findViewById(R.id.rv_preview);
        previewAdapter = new PreviewAdapter(position -> {
            // The editor callback overwrites a field only when its input is non-empty, so clearing
            // a field in the dialog keeps the previous value. The previews are then redrawn.
            NoteEditDialog dialog = new NoteEditDialog(this, settings, (title, description) -> {
                if(title !=null && !title.isEmpty())
                    settings.setTitle(title);
                if(description !=null && !description.isEmpty())
                    settings.setContent(description);
                previewAdapter.loadBitmaps(this, settings);
            });
            dialog.show();
        });
        rcPreview.setAdapter(previewAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcPreview.setLayoutManager(layoutManager);

        // PagerSnapHelper makes each preview settle as one full page, and the scroll listener
        // reads that page as the selection.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rcPreview);

        // A non-zero widget id means an existing widget is being edited.
        if (settings.getIdWidget() != 0) {
            if (!settings.getTitle().isEmpty() || !settings.getContent().isEmpty()) {
                TextView nameWidget = findViewById(R.id.tv_add_widget);
                nameWidget.setText(R.string.change_widget);
            }

            previewAdapter.loadBitmaps(this, settings);
            // Size is 1-based and positions are 0-based, so a size of 2 scrolls to position 1.
            rcPreview.scrollToPosition(settings.getSize() - 1);

            View vTouch = findViewById(R.id.v_touch);
            // The overlay is shown only in edit mode and opens the editor from a tap anywhere on
            // it.
            vTouch.setVisibility(View.VISIBLE);
            vTouch.setOnClickListener((view) -> {
                NoteEditDialog dialog = new NoteEditDialog(this, settings, (title, description) -> {
                    if(title !=null && !title.isEmpty())
                        settings.setTitle(title);
                    if(description !=null && !description.isEmpty())
                        settings.setContent(description);
                    previewAdapter.loadBitmaps(this, settings);
                });
                dialog.show();
            });
        } else {
            // The snapped page (1-based) becomes the note style.
            rcPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        View snapView = snapHelper.findSnapView(layoutManager);
                        // If no view is snapped, the size is left unchanged.
                        if (snapView == null) {
                            return;
                        }
                        int position = layoutManager.getPosition(snapView);
                        // For example, snapping to position 2 stores size 3. A size that already
                        // matches is not written again.
                        if (settings.getSize() != position + 1) {
                            settings.setSize(position + 1);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void loadSettings() {
        previewAdapter.loadBitmaps(this, settings);
    }

    public void onSettingNote(View view) {
        Intent intentSetting = new Intent(this, SettingNoteActivity.class);
        Gson gson = new Gson();
        // The whole settings object is passed as JSON under "data_item_widget", with request code
        // 1 for the result.
        intentSetting.putExtra("data_item_widget", gson.toJson(settings));
        startActivityForResult(intentSetting, 1);
    }

    @Override
    public void onAddWidget(View view) {
        // Blocks adding when there is nothing to show. One non-empty field is enough to reach the
        // base handling.
        if(settings.getTitle().isEmpty()&&settings.getContent().isEmpty()){
            Toast.makeText(this, getString(R.string.empty), Toast.LENGTH_SHORT).show();
            return;
        }
        super.onAddWidget(view);
    }

}
