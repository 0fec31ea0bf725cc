// Stand-in for Play Billing's BillingClient. Google Play can't be reached here: the products come from
// billing_products.json, owned purchases are kept in memory, and a purchase flow ends unpaid (the player
// cancels) unless a test has approved the next one with approveNextPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

public class BillingClient {
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static int sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    /** For tests only: the next purchase flow ends with a purchase in this state (PURCHASED or PENDING). */
    public static void approveNextPurchase(int purchaseState) {
        sNextPurchaseState = purchaseState;
    }

    /**
     * The context is ignored and the client is its own builder; Play Billing returns a separate
     * BillingClient.Builder.
     */
    public static BillingClient newBuilder(Context context) { return new BillingClient(); }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        mListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() { return this; }

    /**
     * Returns without checks in this stub; Play Billing's build throws when no purchases listener
     * was set.
     */
    public BillingClient build() { return this; }

    public boolean isReady() { return mReady; }

    /**
     * Ready at once and always reports OK in this stub; Play Billing connects to Play first and
     * may fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        mHandler.post(() -> listener.onBillingSetupFinished(OK));
    }

    public void endConnection() { mReady = false; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing_products.json")) {
            JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < products.length(); i++) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    if (product.productId.equals(products.getJSONObject(i).getString("id"))) {
                        found.add(new ProductDetails(products.getJSONObject(i)));
                    }
                }
            }
        } catch (java.io.IOException | JSONException e) {
            mHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.ERROR), found));
            return;
        }
        mHandler.post(() -> listener.onProductDetailsResponse(OK, found));
    }

    /**
     * The params are ignored here, so every owned purchase is returned; Play Billing filters by
     * product type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(sOwned.values());
        mHandler.post(() -> listener.onQueryPurchasesResponse(OK, owned));
    }

    /**
     * The activity is unused here; Play Billing shows its purchase screen on it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        int state = sNextPurchaseState;
        sNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            mHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase purchase = new Purchase(productId, state);
            sOwned.put(purchase.getPurchaseToken(), purchase);
            mHandler.post(() -> mListener.onPurchasesUpdated(OK, Collections.singletonList(purchase)));
        }
        return OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = sOwned.get(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(purchase)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = sOwned.remove(params.purchaseToken);
        mHandler.post(() -> listener.onConsumeResponse(result(purchase), params.purchaseToken));
    }

    private static BillingResult result(Purchase purchase) {
        return purchase != null ? OK : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
