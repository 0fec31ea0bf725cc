// Stand-in for Google Mobile Ads' AppOpenAd: every load fills a moment later; a shown ad is closed by the player at once and then paid at a flat rate.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class AppOpenAd {
    private final String mAdUnitId;
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaidListener;

    private AppOpenAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new AppOpenAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { mCallback = callback; }

    public void setOnPaidEventListener(OnPaidEventListener listener) { mPaidListener = listener; }

    public String getAdUnitId() { return mAdUnitId; }

    public ResponseInfo getResponseInfo() { return new ResponseInfo(); }

    /**
     * Reports shown, impression and dismissed at once, then pays 2000 micros, which is 0.002 USD;
     * unlike the real ad, it throws if no callback was set.
     */
    public void show(Activity activity) {
        mCallback.onAdShowedFullScreenContent();
        mCallback.onAdImpression();
        mCallback.onAdDismissedFullScreenContent();
        if (mPaidListener != null) mPaidListener.onPaidEvent(new AdValue("USD", 2000));
    }

    public abstract static class AppOpenAdLoadCallback {
        public abstract void onAdLoaded(AppOpenAd ad);

        public abstract void onAdFailedToLoad(LoadAdError loadAdError);
    }
}
