// Stand-in for Play Billing's QueryPurchasesParams (its builder is the object itself)
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

    /**
     * Ignored here; Play Billing keeps the type.
     */
    public QueryPurchasesParams setProductType(String productType) { return this; }

    public QueryPurchasesParams build() { return this; }
}
