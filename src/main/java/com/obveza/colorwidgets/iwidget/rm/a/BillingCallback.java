/*
 * Outcomes that BillingManager reports for a purchaseProduct request.
 */
package com.obveza.colorwidgets.iwidget.rm.a;

public interface BillingCallback {
    void onPurchaseSuccess();
    void onPurchaseOtherItem();

    void onPurchaseFailed();

    void onNotConnected();
}
