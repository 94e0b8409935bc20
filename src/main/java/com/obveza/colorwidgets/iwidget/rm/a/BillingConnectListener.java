/*
 * Single callback BillingManager invokes after billing setup succeeds.
 */
package com.obveza.colorwidgets.iwidget.rm.a;

public interface BillingConnectListener {
    void onConnected();
}
