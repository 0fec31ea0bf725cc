// Stand-in for Play Billing's QueryProductDetailsParams (its builder is the object itself)
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> productList;

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }

    public QueryProductDetailsParams setProductList(List<Product> list) {
        productList = list;
        return this;
    }

    public QueryProductDetailsParams build() { return this; }

    public static class Product {
        String productId;

        public static Product newBuilder() { return new Product(); }

        public Product setProductId(String id) {
            productId = id;
            return this;
        }

        /**
         * This stub ignores the type; Play Billing also matches products by it.
         */
        public Product setProductType(String productType) { return this; }

        public Product build() { return this; }
    }
}
