/*
 * Message-only sheet. It shows the given text resource, or content_update when 0 is passed, and
 * relabels the cancel row as OK. onItemSelected does nothing, so every tap only closes the dialog.
 */
package com.obveza.colorwidgets.iwidget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveza.colorwidgets.iwidget.R;

public class UpdateDialog extends BaseOptionDialog {
    /**
     * A string resource id; 0 selects the default update message.
     */
    private final int messageRes;

    public UpdateDialog(Context context, int messageRes) {
        super(context);
        this.messageRes = messageRes;
    }

    @Override
    void onItemSelected(int id) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvMessage = new TextView(getContext());
        tvMessage.setTypeface(tvMessage.getTypeface(), Typeface.BOLD);
        tvMessage.setText(messageRes == 0 ? R.string.content_update : messageRes);
        tvMessage.setTextColor(getContext().getResources().getColor(R.color.c_gray));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) getContext().getResources().getDimension(R.dimen._8dp);
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The inherited cancel row becomes the only button, labelled OK.
        TextView tv = findViewById(R.id.tv_cancel_dialog);
        tv.setText(R.string.ok);
    }
}
