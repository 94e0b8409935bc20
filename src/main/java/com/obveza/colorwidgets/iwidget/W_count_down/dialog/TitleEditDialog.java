/*
 * Lets the user edit a title in a dialog without a title bar. The constructor keeps the starting
 * text and a callback, and onCreate pre-fills the input and sends both buttons to one click
 * handler. That handler reports non-empty text only for the OK button, then cancels the dialog for
 * either button.
 */
package com.obveza.colorwidgets.iwidget.W_count_down.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obveza.colorwidgets.iwidget.R;

public class TitleEditDialog
        extends Dialog {

    public interface TitleResultListener {
        void onResultTitle(String title);
    }

    private final String initialTitle;
    private EditText titleInput;
    private final TitleResultListener listener;

    public TitleEditDialog(Context context, String title, TitleResultListener listener) {
        super(context, R.style.Theme_Dialog);
        // requestWindowFeature has to run before setContentView, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.initialTitle = title;
        this.listener = listener;
    }

    private void onClick(View view) {
        if (view.getId() == R.id.tv_ok) {
            String text = titleInput.getText().toString();
            // Empty input is dropped, so the listener never gets an empty string and OK with a
            // blank field acts like cancel.
            if (!text.isEmpty()) {
                listener.onResultTitle(text);
            }
        }
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        titleInput = findViewById(R.id.edt_title);
        if (initialTitle != null && !initialTitle.isEmpty()) {
            titleInput.setText(initialTitle);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this::onClick);
        findViewById(R.id.tv_ok).setOnClickListener(this::onClick);
    }
}
