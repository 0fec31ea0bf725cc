// Stand-in for Play Billing's ProductDetails: a one-time product from the stand-in's product list.
package com.android.billingclient.api;

import org.json.JSONObject;

public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOffer;

    ProductDetails(JSONObject product) {
        mProductId = product.optString("id");
        mOffer = new OneTimePurchaseOfferDetails(product);
    }

    public String getProductId() { return mProductId; }

    /**
     * Never null in this stub; Play Billing returns null for products that are not one-time
     * purchases.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return mOffer; }

    public static class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(JSONObject product) {
            mFormattedPrice = product.optString("price");
            mPriceAmountMicros = product.optLong("price_micros");
            mPriceCurrencyCode = product.optString("currency");
        }

        public String getFormattedPrice() { return mFormattedPrice; }

        public long getPriceAmountMicros() { return mPriceAmountMicros; }

        public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    }
}
