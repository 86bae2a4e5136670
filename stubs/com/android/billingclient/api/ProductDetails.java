// Stand-in for the Play Billing Library, which talks to the Play Store (see README, stubs/).
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        // Every product gets a one-time offer here; the library gives null for a subscription.
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice, "offer-" + productId);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String offerToken;

        OneTimePurchaseOfferDetails(String formattedPrice, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        /** The offer token, under the name that the library's builds give this getter. */
        public String zza() {
            return offerToken;
        }
    }
}
