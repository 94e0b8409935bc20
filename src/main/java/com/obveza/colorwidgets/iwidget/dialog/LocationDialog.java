/*
 * Prompt asking the user to turn on location: a grey message, a divider and one blue "turn on"
 * row. Tapping that row calls onEnable. Tapping the cancel row or the mask calls onCancel, so each
 * dismissal makes exactly one callback.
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

public class LocationDialog extends BaseOptionDialog {
    /**
     * Must be non-null, because every dismissal calls it.
     */
    private final LocationListener listener;

    public LocationDialog(Context context, LocationListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void onItemSelected(int id) {
        // 2323 is the id given to the turn-on row below; any other id counts as a cancel.
        if (id == 2323) {
            listener.onEnable();
        } else {
            listener.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvMessage = new TextView(getContext());
        tvMessage.setTypeface(tvMessage.getTypeface(), Typeface.BOLD);
        tvMessage.setText(R.string.loc_content);
        tvMessage.setTextColor(getContext().getResources().getColor(R.color.c_gray));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) getContext().getResources().getDimension(R.dimen._8dp);
        tvMessage.setPadding(padding, padding, padding, padding);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        container.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addDivider();
        // The id passed here must match the check in onItemSelected.
        addItem(2323, getContext().getString(R.string.turn_on), getContext().getResources().getColor(R.color.c_blue));
    }

    public interface LocationListener {
        void onEnable();

        void onCancel();
    }
}
