/*
 * Wraps a Play Billing client tied to one Activity and records in AdConfig whether the product
 * named by the id_pay string was bought. Construction starts connecting. A successful setup marks
 * the manager connected, restores that purchase from history and notifies the connect listener,
 * while a failed setup or a disconnect retries after one second. purchaseProduct stores its
 * BillingCallback, looks up the SKU and launches the purchase flow, and purchaseListener later
 * turns the outcome into callback calls. The stored callback is shared, so each purchaseProduct
 * call redirects every result still pending.
 */
package com.obveza.colorwidgets.iwidget.rm.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements BillingClientStateListener {
    /**
     * Set true only by a setup result of 0 and cleared on disconnect; purchaseProduct refuses to
     * start while it is false.
     */
    private boolean connected;
    /**
     * The Activity associated with this BillingManager instance.
     */
    private final Activity activity;

    /**
     * Notified once the billing service has connected successfully.
     */
    private final BillingConnectListener connectListener;
    /**
     * Not final because release nulls it; the delayed retry checks for null before reconnecting.
     */
    private BillingClient billingClient;
    /**
     * Replaced by every purchaseProduct call, even with null; while it is null, purchase outcomes
     * reach no receiver.
     */
    private BillingCallback callback;

    /**
     * Initializes a new instance of the BillingManager class.
     *
     * @param activity The Activity associated with this BillingManager instance.
     * @param callback An instance of the BillingConnectListener interface.
     *                 This callback will be used to notify the caller when the billing service has connected.
     */
    public BillingManager(Activity activity, BillingConnectListener callback) {
        // Store the activity and the connect listener for later use.
        this.activity = activity;
        this.connectListener = callback;
        this.connected = false;

        // Initialize a new BillingClient instance.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        // Start connecting to the billing service.
        billingClient.startConnection(this);
    }

    /**
     * Used for products other than id_pay so they can be bought again. Success is reported only
     * when the consume result code is 0; any other code reports nothing.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == 0) {
                notifyPurchaseSuccess();
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Acknowledges only a PURCHASED purchase that is not yet acknowledged; the empty listener
     * ignores the outcome.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(params, billingResult -> {
            });
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor hands it to the client builder. A result code of 0 with a non-null list walks
     * every SKU of every purchase.
     */
    public final PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // The id_pay SKU is handled only once PURCHASED: it sets the flag, is acknowledged
                // and reports success. A pending one does nothing here. Any other SKU triggers
                // onPurchaseOtherItem and a consume, whose success is reported later.
                for (String s : purchase.getSkus()) {
                    if (s.equals(BillingManager.this.activity.getString(R.string.id_pay))) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            AdConfig.setPurchased(BillingManager.this.activity, true);
                            acknowledgePurchase(purchase);
                            notifyPurchaseSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onPurchaseOtherItem();
                        }
                        consumePurchase(purchase);
                    }
                }
            }
        } else if (billingResult.getResponseCode() == 6 || billingResult.getResponseCode() == 5 || billingResult.getResponseCode() < 0) {
            if (callback != null) {
                callback.onPurchaseFailed();
            }
        }
    };

    /**
     * Posts one reconnect 1000 ms later on the main thread. Both a disconnect and a failed setup
     * call it, so each failed attempt schedules the next, giving one attempt per second until
     * setup succeeds.
     */
    private void retryConnection() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (billingClient != null) {
                billingClient.startConnection(BillingManager.this);
            }
        }, 1000);
    }

    /**
     * Skipped once the purchased flag is set. Each history record holding the id_pay SKU sets the
     * flag to true when the query code is 0 or 7, and to false for any other code. Without such a
     * record the flag is left unchanged.
     */
    private void restorePurchases() {
        if (!AdConfig.isPurchased(activity)) {
            billingClient.queryPurchaseHistoryAsync("inapp", (billingResult, purchases) -> {

                boolean hasPurchases = billingResult.getResponseCode() == 7 || billingResult.getResponseCode() == 0;
                if (purchases != null) {
                    for (PurchaseHistoryRecord purchase : purchases) {
                        if (purchase != null) {
                            for (String s : purchase.getSkus()) {
                                if (s.equals(activity.getString(R.string.id_pay))) {
                                    AdConfig.setPurchased(activity, hasPurchases);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void notifyPurchaseSuccess() {
        if (callback != null) {
            callback.onPurchaseSuccess();
        }
    }

    /**
     * Clearing connected first makes purchaseProduct answer onNotConnected until setup succeeds
     * again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        connected = false;
        retryConnection();
    }

    /**
     * The history query is asynchronous, so onConnected may run before the purchased flag is
     * restored.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            connected = true;
            restorePurchases();
            if (connectListener != null) {
                connectListener.onConnected();
            }
        } else {
            retryConnection();
        }

    }

    /**
     * The callback is stored before the connection check, so even the not-connected path replaces
     * the earlier one. A single in-app SKU is queried, and the flow launches only for a details
     * entry whose SKU matches exactly. A failed query or an empty list ends with no callback.
     */
    public void purchaseProduct(String sku, BillingCallback callback) {
        this.callback = callback;
        if (!connected) {
            if (callback != null) {
                callback.onNotConnected();
            }
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == 0) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(sku)) {
                            // Lấy BillingFlowParams từ SkuDetails
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();

                            // Khởi chạy mua hàng
                            billingClient.launchBillingFlow(activity, flowParams);
                            break;
                        }
                    }
                }
            }
        });
    }

    // Nên release billing client khi không cần sử dụng nữa
    public void release() {
        // An exception from endConnection is printed and swallowed; in every case the client ends
        // up null, so a retry already posted finds nothing to reconnect.
        try {
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        billingClient = null;

    }
}
