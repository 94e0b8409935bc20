/*
 * iOS-style action sheet that subclasses fill with a message and option rows. onCreate inflates
 * dialog_ios, binds the row container, a cancel row and a dim mask, and plays the show animations.
 * Subclasses add their own views after calling super.onCreate, since container is null before
 * then. Tapping any row, the cancel row or the mask plays the hide and fade-out animations. Only
 * then is onItemSelected called with the tapped view's id, and the dialog is cancelled.
 */
package com.obveza.colorwidgets.iwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;

public abstract class BaseOptionDialog extends Dialog implements View.OnClickListener {
    private LinearLayout dialogLayout;
    /**
     * Package-private so subclasses can add their own views; it stays null until onCreate has run.
     */
    LinearLayout container;
    private View maskView;

    BaseOptionDialog(Context context) {
        // The transparent window background leaves only the layout's own shapes visible.
        super(context, R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private View createDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(getContext().getResources().getColor(R.color.divider));
        return view;
    }

    /**
     * The id set here is what onClick reports to onItemSelected, so subclasses tell rows apart by
     * it.
     */
    private TextView createItem(final int id, final String text, final int color) {
        TextView view = new TextView(getContext());
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setId(id);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) getContext().getResources().getDimension(R.dimen._8dp);
        view.setPadding(0, padding, 0, padding);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * onItemSelected runs only when the mask fade ends, so listener actions happen after the sheet
     * has visually closed. cancel() follows it.
     */
    private void dismissThen(final int id) {
        WidgetUtils.animateView(dialogLayout, R.anim.hide_dialog, true);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onItemSelected(id);
                maskView.setVisibility(View.GONE);
                cancel();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        maskView.startAnimation(fadeOut);
    }

    void addDivider() {
        // Full width and 1 px high.
        container.addView(createDivider(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    abstract void onItemSelected(int id);

    void addItem(final int id, final String text, final int color) {
        container.addView(createItem(id, text, color), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * The cancel row and the mask share this listener, so their layout ids also reach
     * onItemSelected. Subclasses must ignore ids that are not their own.
     */
    @Override
    public void onClick(View view) {
        dismissThen(view.getId());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios);
        container = findViewById(R.id.ll_add);
        dialogLayout = findViewById(R.id.ll_dialog);
        findViewById(R.id.tv_cancel_dialog).setOnClickListener(this);
        maskView = findViewById(R.id.v_dialog);
        maskView.setOnClickListener(this);
        WidgetUtils.animateView(dialogLayout, R.anim.show_dialog, false);
        WidgetUtils.animateView(maskView, R.anim.fade_in, false);
    }

}
