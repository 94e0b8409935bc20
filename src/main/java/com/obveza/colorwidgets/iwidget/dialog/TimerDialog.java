/*
 * Sheet for choosing the widget update interval. Each minute value is also the row's view id, so a
 * tap maps straight back to minutes. The saved choice is shown in red.
 */
package com.obveza.colorwidgets.iwidget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;

public class TimerDialog extends BaseOptionDialog {
    /**
     * The values double as view ids. The cancel and mask views carry layout ids that do not match
     * these small numbers, so they give no callback.
     */
    private int[] timerOptions = new int[]{1, 5, 10, 30, 60};
    private TimerListener listener;

    public TimerDialog(Context context, TimerListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    void onItemSelected(int id) {
        for (int minute : timerOptions) {
            if (id == minute) {
                listener.onTimer(minute);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int minuteSelected = AppPrefs.getTimeUpdate(getContext());
        for (int minute : timerOptions) {
            int color = getContext().getResources().getColor(R.color.c_blue);
            if (minuteSelected == minute) {
                // Marks the interval currently stored in AppPrefs.
                color = Color.parseColor("#ffff4444");
            }
            addItem(minute, minute + " " + getContext().getString(R.string.min), color);
            // Puts a divider between rows but not after 60, the last option.
            if (minute != 60) {
                addDivider();
            }
        }
    }

    public interface TimerListener {
        void onTimer(int minute);
    }
}
