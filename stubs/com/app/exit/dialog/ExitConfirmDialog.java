package com.app.exit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the exit-and-rate dialog library (not served here): asks the user to rate the app
 * in the store, and runs the given action (for example finish) when the user confirms leaving.
 * With a null action the dialog is only the rating prompt.
 */
public class ExitConfirmDialog extends AlertDialog {

    public ExitConfirmDialog(Activity activity, Runnable onExit) {
        super(activity);
        setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        setMessage(onExit != null ? "Leave the app? If you like it, please rate it."
                : "If you like the app, please rate it.");
        setButton(BUTTON_NEUTRAL, "Rate", (dialog, which) -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException ignored) {
            }
        });
        if (onExit != null) {
            setButton(BUTTON_POSITIVE, "Exit", (dialog, which) -> onExit.run());
        }
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
        });
    }
}
