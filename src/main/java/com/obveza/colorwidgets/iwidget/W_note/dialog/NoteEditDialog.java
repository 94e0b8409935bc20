/*
 * Lets the user edit a note's title and content in a dialog built from dialog_note. onCreate fills
 * both fields from the WidgetConfig. onClick, wired to the OK and cancel views, hands the edited
 * strings to the ResultListener only for OK, and either button closes the dialog; the config
 * itself is not changed here.
 */
package com.obveza.colorwidgets.iwidget.W_note.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class NoteEditDialog extends Dialog {

    private EditText titleInput;
    private EditText contentInput;
    private final WidgetConfig note;
    private final ResultListener resultListener;

    public NoteEditDialog(Context context, WidgetConfig note, ResultListener resultListener) {
        super(context);
        this.note = note;
        this.resultListener = resultListener;
    }

    /**
     * The input fields are assigned in onCreate, so this relies on the dialog having been created,
     * as it has whenever its buttons are tapped.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            String title = titleInput.getText().toString();
            String content = contentInput.getText().toString();
            resultListener.onResult(title, content);
        }
        // Runs after onResult, so the listener gets the text while the dialog is still showing.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onClick);
        findViewById(R.id.tv_ok).setOnClickListener(this::onClick);
        titleInput = findViewById(R.id.edt_title);
        contentInput = findViewById(R.id.edt_content);
        titleInput.setText(note.getTitle());
        contentInput.setText(note.getContent());
    }

    public interface ResultListener {
        void onResult(String title, String content);
    }
}
