/*
 * Feeds purchase updates straight into BillingManager's purchaseListener and checks the premium
 * and ad flags kept by AdConfig. A purchase of any other product must leave ads on; only the
 * product named by R.string.id_pay may turn premium on and ads off.
 */
package com.obveza.colorwidgets.iwidget.rm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.rm.a.BillingManager;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private static Purchase purchase(String sku) throws Exception {
        // The purchase JSON has purchaseState 1, a token and acknowledged false; the signature is
        // empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "");
    }

    @Test
    public void onlyThePaidItemTurnsPremiumOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager manager = new BillingManager(activity, null);
        // Response code 0 is the billing library's OK code.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        manager.purchaseListener.onPurchasesUpdated(ok, Collections.singletonList(purchase("other_item")));
        assertFalse(AdConfig.isPremium(activity));
        // After the other item's update, premium is still off and ads are still enabled.
        assertTrue(AdConfig.isAdsEnabled(activity));

        manager.purchaseListener.onPurchasesUpdated(ok,
                Collections.singletonList(purchase(activity.getString(R.string.id_pay))));
        assertTrue(AdConfig.isPremium(activity));
        assertTrue(AdConfig.isAdsRemoved(activity));
        assertFalse(AdConfig.isAdsEnabled(activity));
    }
}
