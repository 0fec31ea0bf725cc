/*
 * Connects to Google Play Billing, loads the fixed catalogue of in-app products, runs purchase
 * flows and settles the results, reporting each outcome to native code through
 * CallJava.JavaToCppChar1 with a numeric code. InitIap builds the client and starts the
 * connection. A successful setup triggers the product-details query, which fills mProductList, and
 * the owned-purchases query. Purchase needs both a ready client and a loaded mProductList. Every
 * purchase, whether new or already owned, goes through handlePurchase, which acknowledges or
 * consumes it and then reports the result. If the service disconnects, reconnection is retried on
 * the main thread with a doubling delay.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.singular.sdk.Singular;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapUtil implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {
    /**
     * Static, so each new IapUtil overwrites the activity that all instances use for building the
     * client and launching the billing flow.
     */
    private static AppActivity sAppActivity;

    /**
     * Posts delayed reconnect attempts to the main looper.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private BillingClient mBillingClient = null;
    private List<ProductDetails> mProductList = null;

    /**
     * Current reconnect delay. Each retry doubles it up to the cap: 1000, 2000, 4000 and so on,
     * until the tenth doubling gives 1,024,000 and is clamped to 900,000. A successful setup
     * resets it to 1000.
     */
    private long reconnectMilliseconds = 1000L;
    private final static long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private final static long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    /**
     * Converts Play's micro-unit prices to currency units, for example 990000 micros becomes 0.99.
     */
    private static final double MICRO_UNIT = 1000000.0d;

    private static final String eIAP_BEGGINER = "beginner_pack";
    private static final String eIAP_SPRING = "spring_sea";
    private static final String eIAP_SUMMER = "summer_sea";
    private static final String eIAP_FALL = "fall_sea";
    private static final String eIAP_WINTER = "winter_sea";
    private static final String eIAP_WEEKEND = "weekend_pack";
    private static final String eIAP_BASIC = "basic_pack";
    private static final String eIAP_SPECIAL = "special_pack";
    private static final String eIAP_LARGE = "large_pack";
    private static final String eIAP_MEGA = "mega_pack";
    private static final String eIAP_DELUXE = "deluxe_pack";
    private static final String eIAP_1200_COIN = "1200_gold";
    private static final String eIAP_2700_COIN   = "2700_gold";
    private static final String eIAP_5800_COIN  = "5800_gold";
    private static final String eIAP_12000_COIN = "12000_gold";
    private static final String eIAP_30000_COIN = "30000_gold";
    private static final String eIAP_65000_COIN = "65000_gold";
    private static final String eIAP_ADS_FREE   = "remove_ad";
    private static final String eIAP_GOLD_SAFE  = "gold_safe";
    private static final String eIAP_HARD  = "hard_package";
    private static final String eIAP_DONOT_GIVE_UP  = "dont_giveup_package";
    private static final String eIAP_PREMIUM  = "season_pass_premium_ticket";

    /**
     * Product ids queried as INAPP products. InitIap fills the list once.
     */
    List<String> mSkuList = new ArrayList<>();

    public IapUtil(AppActivity activity) {
        sAppActivity = activity;
    }

    public boolean isConnected(){
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Nulling the client also makes a pending retry lambda skip its reconnect, and the next
     * InitIap builds a fresh client.
     */
    public void EndIap(){
        if(isConnected()){
            mBillingClient.endConnection();
        }

        mBillingClient = null;
        mProductList = null;
    }

    public void InitIap(){

        // The guard keeps repeated InitIap calls from adding duplicate ids.
        if(mSkuList.isEmpty()) {
            mSkuList.add(eIAP_BEGGINER);
            mSkuList.add(eIAP_SPRING);
            mSkuList.add(eIAP_SUMMER);
            mSkuList.add(eIAP_FALL);
            mSkuList.add(eIAP_WINTER);
            mSkuList.add(eIAP_WEEKEND);
            mSkuList.add(eIAP_BASIC);
            mSkuList.add(eIAP_SPECIAL);
            mSkuList.add(eIAP_LARGE);
            mSkuList.add(eIAP_MEGA);
            mSkuList.add(eIAP_DELUXE);
            mSkuList.add(eIAP_1200_COIN);
            mSkuList.add(eIAP_2700_COIN);
            mSkuList.add(eIAP_5800_COIN);
            mSkuList.add(eIAP_12000_COIN);
            mSkuList.add(eIAP_30000_COIN);
            mSkuList.add(eIAP_65000_COIN);
            mSkuList.add(eIAP_ADS_FREE);
            mSkuList.add(eIAP_GOLD_SAFE);
            mSkuList.add(eIAP_HARD);
            mSkuList.add(eIAP_DONOT_GIVE_UP);
            mSkuList.add(eIAP_PREMIUM);
        }

        // An existing client is reused, but startConnection runs on every InitIap call.
        if(mBillingClient == null){
            mBillingClient = BillingClient.newBuilder(sAppActivity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        mBillingClient.startConnection(this);

    }

    /**
     * Schedules a retry only while a client exists and is not ready. The lambda checks again
     * because EndIap or a successful connection may happen before the delay runs out.
     */
    private void RetryBillingServiceConnection(){
        if(mBillingClient != null && !mBillingClient.isReady()){
            mHandler.postDelayed(() -> {
                if(mBillingClient != null && !mBillingClient.isReady()){
                    mBillingClient.startConnection(this);
                }
            }, reconnectMilliseconds);

            // The delay is doubled after posting, so this attempt uses the old value and the next
            // attempt waits twice as long.
            reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
        }

    }

    /**
     * Asks for details of every id in mSkuList in one request. The answer arrives in
     * onProductDetailsResponse. This needs a non-null client, which the setup callback guarantees.
     */
    void GetProducts(){
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : mSkuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, this::onProductDetailsResponse);
    }

    void QueryPurchase(){
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams,this::onQueryPurchasesResponse);
    }

    /**
     * Linear search that returns the first product whose id matches. It returns null when details
     * are not loaded yet or when no product matches.
     */
    ProductDetails GetProductDetails(String sku){
        if (mProductList == null) return null;

        ProductDetails target = null;
        for (ProductDetails productDetails : mProductList ) {
            if(productDetails.getProductId().equals(sku)){
                target = productDetails;
                break;
            }
        }

        return target;

    }

    /**
     * When the client is not ready or the product details are not loaded, the call reports 13 with
     * the sku and launches nothing.
     */
    public void Purchase(String sku){
        if(!isConnected()){
            CallJava.JavaToCppChar1(13, sku);
            return;
        }

        if(mProductList == null){
            CallJava.JavaToCppChar1(13, sku);
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> detailList = new ArrayList<>();

        // Collects the loaded details whose id equals the sku. The flow's result comes back
        // through onPurchasesUpdated.
        for (ProductDetails productDetails : mProductList) {
            if(productDetails.getProductId().equals(sku)){
                detailList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            }
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(detailList).build();
        mBillingClient.launchBillingFlow(sAppActivity, billingFlowParams);
    }

    /**
     * Only the first product id of the purchase is used to decide how it is settled and what is
     * reported.
     */
    void handlePurchase(Purchase purchase){
        String sku = purchase.getProducts().get(0);
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            // These two ids are acknowledged, so the purchase stays owned. Every other id is
            // consumed, which lets it be bought again. An already-acknowledged one reports 16 and
            // skips PurchaseSuccess, so it is not credited or counted as revenue a second time.
            if(sku.equals(eIAP_BEGGINER) || sku.equals(eIAP_ADS_FREE)){
                if(!purchase.isAcknowledged()){
                    acknowledgePurchase(sku, purchase);
                }
                else{
                    CallJava.JavaToCppChar1(16, sku);
                }
            }
            else {
                consumePurchase(sku, purchase);
            }
        }
        else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            CallJava.JavaToCppChar1(15, sku);
        }
        else {
            CallJava.JavaToCppChar1(13,sku);
        }
    }

    private void consumePurchase(String sku, Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        // The purchase is reported through PurchaseSuccess only after Play confirms the consume. A
        // failed consume reports 15 instead.
        mBillingClient.consumeAsync(consumeParams, (responseCode, msg) -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                PurchaseSuccess(sku, purchase);
            } else {
                CallJava.JavaToCppChar1(15, sku);
            }
        });
    }

    void acknowledgePurchase(String sku, Purchase purchase){
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // As with consuming, the purchase is reported through PurchaseSuccess only after Play
        // confirms the acknowledgement. Otherwise 15 is sent.
        mBillingClient.acknowledgePurchase(params, responseCode -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                PurchaseSuccess(sku, purchase);
            } else {
                CallJava.JavaToCppChar1(15, sku);
            }
        });

    }

    /**
     * Reports 12 to native code before sending revenue, so the report does not depend on the
     * revenue lookup succeeding.
     */
    void PurchaseSuccess(String sku, Purchase purchase){
        CallJava.JavaToCppChar1(12, sku);
        SendRevenue(sku, purchase);

    }

    /**
     * Revenue is sent only when mProductList holds this sku with a one-time offer. If details are
     * missing, the method returns silently, after native code has already been told 12.
     */
    void SendRevenue(String sku, Purchase purchase){
        ProductDetails productDetails = GetProductDetails(sku);
        if(productDetails == null) return;
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if(oneTimePurchaseOfferDetails == null) return;

        Singular.revenue(oneTimePurchaseOfferDetails.getPriceCurrencyCode(), oneTimePurchaseOfferDetails.getPriceAmountMicros() / MICRO_UNIT, purchase);
        Singular.event("Iap_User");
    }

    /**
     * Receives the outcome of launchBillingFlow. With an OK result and a non-null list, each
     * purchase is settled on its own. A cancel reports 14 and any other result reports 13, both
     * with an empty sku because no purchase is available.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null){
            for(Purchase purchase : purchases){
                handlePurchase(purchase);
            }
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
            CallJava.JavaToCppChar1(14,"");
        }
        else{
            CallJava.JavaToCppChar1(13,"");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        RetryBillingServiceConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            // Both queries are asynchronous with no ordering between them. A purchase settled from
            // QueryPurchase before the details arrive skips the revenue report in SendRevenue.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            GetProducts();
            QueryPurchase();
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            // Builds a JSON array such as [{"price":"$0.99","id":"basic_pack"}]. The price is left
            // out for products without a one-time offer.
            if(!list.isEmpty()){
                JSONArray entries = new JSONArray();
                try {
                    for (ProductDetails productDetails : list) {
                        JSONObject jsonObject = new JSONObject();
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                        if(oneTimePurchaseOfferDetails != null){
                            jsonObject.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                        }

                        jsonObject.put("id", productDetails.getProductId());
                        entries.put(jsonObject);
                    }

                    // The list is stored only after the JSON has been built successfully. On a
                    // JSON error, an empty list or a non-OK result, mProductList is cleared, so
                    // Purchase then reports 13.
                    mProductList = list;
                    CallJava.JavaToCppChar1(11, entries.toString());
                }
                catch (JSONException e) {
                    mProductList = null;
                    return;
                }
            }
            else {
                mProductList = null;
            }
        }
        else {
            mProductList = null;
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Replays every owned purchase through handlePurchase. Consumables that were bought but
        // not consumed get consumed and credited now, and non-consumables that are already
        // acknowledged report 16.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }
}
