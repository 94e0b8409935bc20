package com.obveza.colorwidgets.iwidget.rm.callback;

/**
 * Events of an ad show; which ones fire depends on the caller.
 */
public interface EventCallback {
    void onAdSkipped();
    void onAdShown();
    void onReward();
    void onClose();
    void onExpire();
}
