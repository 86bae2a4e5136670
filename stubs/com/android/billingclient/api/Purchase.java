// Stand-in for the Play Billing Library, which talks to the Play Store (see README, stubs/).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/** A purchase that the stand-in store recorded as paid; it stays owned until it is consumed. */
public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String packageName;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String orderId = "GPA." + UUID.randomUUID();
    boolean acknowledged;

    Purchase(String productId, String packageName) {
        this.productId = productId;
        this.packageName = packageName;
    }

    public int getPurchaseState() {
        // Always PURCHASED here; the library can also report PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    @Override
    public String toString() {
        // Gives bare JSON here; the library's toString prefixes the JSON with a label.
        return new JSONObject(Map.of("orderId", orderId, "packageName", packageName,
                "productId", productId, "purchaseToken", purchaseToken, "acknowledged", acknowledged)).toString();
    }
}
