// Stand-in for AppLovin MAX's MaxRewardedAd: as the interstitial stand-in, and the player watches to the end.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAdListener mRewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(MaxAdFormat.REWARDED, adUnitId);
    }

    /**
     * Returns a new ad on each call here; MAX returns one shared instance per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
        mRewardedListener = listener;
    }

    @Override
    void onWatched(ServedAd ad) {
        mRewardedListener.onUserRewarded(ad, MaxReward.create(1, "reward"));
    }
}
