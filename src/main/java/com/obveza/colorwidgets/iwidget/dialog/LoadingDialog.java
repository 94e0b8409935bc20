/*
 * Non-cancellable progress dialog with a message and an image that spins. Views are bound in
 * onCreate, show() starts an endless rotation, and cancel() stops it.
 */
package com.obveza.colorwidgets.iwidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obveza.colorwidgets.iwidget.R;

public class LoadingDialog extends Dialog {
    private TextView messageView;
    private ImageView spinner;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    /**
     * show() must come first, because the first show triggers onCreate, which binds messageView. A
     * message set before that is silently dropped.
     */
    public void showWithMessage(String message) {
        show();
        setMessage(message);
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * The rotation stops only on this path, after the dialog is cancelled.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (spinner != null) {
            spinner.clearAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.tv_dialog);
        spinner = findViewById(R.id.im);
    }

    @Override
    public void show() {
        super.show();
        if (spinner != null) {
            // Turns a full 360° around the image's own centre every 2000 ms, repeating forever.
            RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(2000);
            rotation.setRepeatCount(Animation.INFINITE);
            spinner.startAnimation(rotation);
        }
    }
}
