/*
 * Prompt offering the premium upgrade: a grey message, a divider and one blue row with id 2. Only
 * that row calls onGoSetting. The cancel row and the mask just close the dialog with no callback.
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

public class ProDialog extends BaseOptionDialog {
    private final GoSettingListener listener;

    public ProDialog(Context context, GoSettingListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void onItemSelected(int id) {
        // 2 is the id of the premium row added in onCreate; cancel and mask ids fall through with
        // no action.
        if (id == 2) {
            listener.onGoSetting();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvMessage = new TextView(getContext());
        tvMessage.setTypeface(tvMessage.getTypeface(), Typeface.BOLD);
        tvMessage.setText(R.string.pro_content);
        tvMessage.setTextColor(getContext().getResources().getColor(R.color.c_gray));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) getContext().getResources().getDimension(R.dimen._8dp);
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addDivider();
        // Its id must stay in step with the check in onItemSelected.
        addItem(2, getContext().getString(R.string.go_premium), getContext().getResources().getColor(R.color.c_blue));
    }

    public interface GoSettingListener {
        void onGoSetting();
    }
}
