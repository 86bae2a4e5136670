// Stand-in for the Play Billing Library, which talks to the Play Store (see README, stubs/).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A store that lists the products of products.properties and answers every purchase flow unpaid,
 * unless a test's own call to payNextFlow has made the next one paid; paid purchases stay owned
 * until they are consumed.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final Set<String> unsupportedFeatures = new HashSet<>();
    private static boolean nextFlowPaid;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Properties products = new Properties();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
        try (InputStream in = BillingClient.class.getResourceAsStream("products.properties")) {
            products.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Test switch: turns a feature of the store off or on again. */
    public static void setFeatureSupported(String feature, boolean supported) {
        if (supported) {
            unsupportedFeatures.remove(feature);
        } else {
            unsupportedFeatures.add(feature);
        }
    }

    /** Test switch: the next purchase flow is paid instead of cancelled. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connects at once and reports OK before returning; the library binds to the Play Store
        // service and reports later on the main thread.
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return unsupportedFeatures.contains(feature)
                ? new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " is not supported")
                : ok();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String price = priceOf(product.productType, product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, price));
            }
        }
        responseListener.onProductDetailsResponse(ok(), found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            if (priceOf(params.type, sku) != null) {
                found.add(new SkuDetails(sku));
            }
        }
        responseListener.onSkuDetailsResponse(ok(), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Answers through the listener before returning and shows no screen; the library opens the
        // Play Store's purchase screen and reports the outcome later.
        if (!nextFlowPaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return ok();
        }
        nextFlowPaid = false;
        Purchase purchase = new Purchase(params.productId, context.getPackageName());
        owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(ok(), purchases);
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = ownedWith(params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(purchase != null ? ok() : notOwned());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(ok(),
                ProductType.INAPP.equals(params.getProductType()) ? new ArrayList<>(owned) : new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = ownedWith(params.getPurchaseToken());
        owned.remove(purchase);
        responseListener.onConsumeResponse(purchase != null ? ok() : notOwned(), params.getPurchaseToken());
    }

    private String priceOf(String productType, String productId) {
        return ProductType.INAPP.equals(productType) ? products.getProperty(productId) : null;
    }

    private Purchase ownedWith(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in store makes no pending purchases, so there is nothing to enable. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds with no listener and without enablePendingPurchases; the library's build
            // throws in either case.
            return new BillingClient(context, listener);
        }
    }
}
