package com.obveza.colorwidgets.iwidget.rm.callback;

/**
 * Lifecycle events of an ad load; which ones fire depends on the caller.
 */
public interface EventCallback {
    void onLoad();
    void onError();
    void onReward();
    void onClose();
    void onExpire();
}
