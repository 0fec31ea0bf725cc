// Stand-in for Play Billing's AcknowledgePurchaseParams (its builder is the object itself)
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }

    public AcknowledgePurchaseParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    /**
     * No token check here; Play Billing throws without one.
     */
    public AcknowledgePurchaseParams build() { return this; }
}
