/*
 * A horizontal row of equal-width text tabs built from an array of string resource ids. setData
 * creates one TextView per value, gives it the id index+1 and selects the first tab. A tap on a
 * different tab recolors the row and reports that tab's value. selectTab reads tabViews, so it
 * needs setData to have run first.
 */
package com.obveza.colorwidgets.iwidget.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveza.colorwidgets.iwidget.R;

public class ViewTab extends LinearLayout implements View.OnClickListener {

    private TabListener tabListener;
    private TextView[] tabViews;
    private int[] tabValues;
    /**
     * -1 means no tab is selected yet, so the first tap on any tab counts as a change.
     */
    private int selectedIndex = -1;

    public ViewTab(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ViewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public ViewTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void selectTab(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabViews.length; i++) {
            int textColor = getResources().getColor(R.color.c_gray);
            // Background resource 0 clears the background of unselected tabs.
            int background = 0;

            if (index == i) {
                textColor = Color.WHITE;
                background = R.drawable.bg_tv_sel;
            }

            tabViews[i].setBackgroundResource(background);
            tabViews[i].setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View view) {
        // Tab ids start at 1, so subtracting one gives the array index: the second tab, id 2, maps
        // to index 1. A tap on the already selected tab does nothing.
        if (selectedIndex != view.getId() - 1) {
            selectTab(view.getId() - 1);
            if (tabListener != null) {
                // The listener receives the value passed to setData at that index, not the index
                // itself.
                tabListener.onTapItemClick(tabValues[selectedIndex]);
            }
        }
    }

    public void setData(int[] values, TabListener listener) {
        tabValues = values;
        tabListener = listener;

        // For example, a size_tab of 70 px gives 70 * 2 / 35 = 4 px of padding on every side.
        int padding = (int) ((getResources().getDimension(R.dimen.size_tab) * 2) / 35);
        setPadding(padding, padding, padding, padding);

        tabViews = new TextView[values.length];
        for (int i = 0; i < values.length; i++) {
            tabViews[i] = new TextView(getContext());
            // setText with an int looks the value up as a string resource, so every value must be
            // a valid string id.
            tabViews[i].setText(values[i]);
            tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabViews[i].setTypeface(tabViews[i].getTypeface(), Typeface.BOLD);
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setId(i + 1);
            tabViews[i].setOnClickListener(this);

            // Weight 1 on each tab splits the row width equally.
            addView(tabViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }

        // The first tab is highlighted without calling the listener.
        selectTab(0);
    }

    public interface TabListener {
        void onTapItemClick(int tabId);
    }
}
