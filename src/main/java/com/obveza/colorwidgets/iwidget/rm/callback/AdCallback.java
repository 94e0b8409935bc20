package com.obveza.colorwidgets.iwidget.rm.callback;

/**
 * The result of an ad load.
 */
public interface AdCallback {
    void onAdFailedToLoad();
    void onAdLoaded();
}
