package com.app.exit.util;

import android.content.Context;

/**
 * Stand-in for the exit dialog library's AdGate: with no ads there is nothing that would let the
 * exit dialog be skipped, so it is always shown.
 */
public class AdGate {
    public static boolean shouldSkipExitDialog(Context context) {
        return false;
    }
}
