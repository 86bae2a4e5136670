// Stand-in for the Play Billing Library, which talks to the Play Store (see README, stubs/).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
