// Stand-in for AppLovin MAX's MaxInterstitialAd: a loaded ad is shown and then closed by the player at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    private final ServedAd mAd;
    private MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private boolean mReady = false;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this(MaxAdFormat.INTERSTITIAL, adUnitId);
    }

    MaxInterstitialAd(MaxAdFormat format, String adUnitId) {
        mAd = new ServedAd(format, adUnitId);
    }

    public void setListener(MaxAdListener listener) { mListener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { mRevenueListener = listener; }

    public void loadAd() {
        ServedAd.fill(mListener, mAd, () -> mReady = true);
    }

    public boolean isReady() { return mReady; }

    /**
     * This stub fires display, revenue and hide at once, loaded or not; MAX fires them as the ad
     * plays.
     */
    public void showAd() {
        mReady = false;
        mListener.onAdDisplayed(mAd);
        ServedAd.impression(mRevenueListener, mAd);
        onWatched(mAd);
        mListener.onAdHidden(mAd);
    }

    void onWatched(ServedAd ad) {
    }
}
