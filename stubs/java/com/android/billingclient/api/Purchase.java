// Stand-in for Play Billing's Purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String mProductId;
    /**
     * A random UUID made per object, whereas Play Billing's Purchase reads its token from the
     * purchase data Google Play returns.
     */
    private final String mPurchaseToken = UUID.randomUUID().toString();
    private final int mPurchaseState;
    boolean acknowledged = false;

    Purchase(String productId, int purchaseState) {
        mProductId = productId;
        mPurchaseState = purchaseState;
    }

    public List<String> getProducts() { return Collections.singletonList(mProductId); }

    public int getPurchaseState() { return mPurchaseState; }

    public boolean isAcknowledged() { return acknowledged; }

    public String getPurchaseToken() { return mPurchaseToken; }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
