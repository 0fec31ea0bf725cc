// Stand-in for Play Billing's ConsumeParams (its builder is the object itself)
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() { return new ConsumeParams(); }

    public ConsumeParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    /**
     * No token check here; Play Billing throws without one.
     */
    public ConsumeParams build() { return this; }
}
