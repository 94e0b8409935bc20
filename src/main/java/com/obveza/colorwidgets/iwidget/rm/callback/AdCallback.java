package com.obveza.colorwidgets.iwidget.rm.callback;

/**
 * Callbacks for a single shown ad: a click and a display.
 */
public interface AdCallback {
    void onClick();
    void onShow();
}
