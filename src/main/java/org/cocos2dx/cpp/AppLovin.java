/*
 * Connects AppLovin MAX ads to the native game side. Once the SDK has initialized, it loads a
 * banner, an interstitial and a rewarded ad, then shows or hides them on request. Each ad event
 * goes through CallJava.JavaToCppInt2 with NRESPONSE_APPLOVIN_AD, a status number and the ad
 * type's ordinal. App-open ads are handled by AppOpenAdManager. Interstitial and rewarded ads are
 * loaded again after they are hidden or fail, so one is ready for the next show.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovin implements MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener {
    /**
     * The native side sends and receives these as ordinals (BANNER 0, INTERSTITIAL 1, REWARDED 2,
     * APPOPEN 3), so reordering the constants changes what each number means.
     */
    public enum ApplovinType { BANNER, INTERSTITIAL, REWARDED, APPOPEN }

    //MAX AD_UNIT_ID
    private static final String BANNER_AD_UNIT_ID = "0000000000000001";
    private static final String INTERSTITIAL_AD_UNIT_ID = "0000000000000002";
    private static final String REWARDED_AD_UNIT_ID = "0000000000000003";
    private static final long RELOAD_DELAY_MS = 5000;

    /**
     * Static, so the most recently constructed AppLovin sets the activity that every instance
     * uses.
     */
    private static AppActivity sAppActivity;
    private final AppOpenAdManager mAppOpenAdManager;
    private MaxAdView mBannerAd = null;
    private MaxInterstitialAd mInterstitialAd = null;
    private MaxRewardedAd mRewardedAd = null;

    public AppLovin(AppActivity activity) {
        sAppActivity = activity;
        mAppOpenAdManager = new AppOpenAdManager(activity);
        mAppOpenAdManager.CreateAppOpenAds();
        // The ad fields stay null until this callback runs LoadAds, so a show request made before
        // then falls through to the not-ready report.
        AppLovinSdk.getInstance(activity).initializeSdk(configuration -> LoadAds());
    }

    private void LoadAds() {
        mBannerAd = new MaxAdView(BANNER_AD_UNIT_ID, sAppActivity);
        mBannerAd.setListener(this);
        mBannerAd.setRevenueListener(this);
        // The banner starts hidden, full width at the bottom of the content; ShowAppLovinAd only
        // makes it visible.
        mBannerAd.setVisibility(View.GONE);
        sAppActivity.addContentView(mBannerAd, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBannerAd.loadAd();

        mInterstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID, sAppActivity);
        mInterstitialAd.setListener(this);
        mInterstitialAd.setRevenueListener(this);
        mInterstitialAd.loadAd();

        mRewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, sAppActivity);
        mRewardedAd.setListener(this);
        mRewardedAd.setRevenueListener(this);
        mRewardedAd.loadAd();
    }

    public void ShowAppLovinAd(int type) {
        if (type == ApplovinType.APPOPEN.ordinal()) {
            mAppOpenAdManager.ShowAppOpenAds();
        } else if (type == ApplovinType.BANNER.ordinal() && mBannerAd != null) {
            mBannerAd.setVisibility(View.VISIBLE);
        } else if (type == ApplovinType.INTERSTITIAL.ordinal() && mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
        } else if (type == ApplovinType.REWARDED.ordinal() && mRewardedAd != null && mRewardedAd.isReady()) {
            mRewardedAd.showAd();
        } else {
            // Status 6 covers every request that can't be served: an unknown type, or a format
            // that hasn't been created or isn't ready.
            CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 6, type);
        }
    }

    public void HideAppLovinAd(int type) {
        if (type == ApplovinType.BANNER.ordinal() && mBannerAd != null) {
            mBannerAd.setVisibility(View.GONE);
        }
    }

    public void loadAndShowCMPFlow() {
        // The result of the consent flow is ignored.
        AppLovinSdk.getInstance(sAppActivity).getCmpService().showCmpForExistingUser(sAppActivity, error -> {
        });
    }

    /**
     * Any unit ID other than the banner or interstitial one counts as rewarded.
     */
    private static int TypeOf(String adUnitId) {
        if (adUnitId.equals(BANNER_AD_UNIT_ID)) return ApplovinType.BANNER.ordinal();
        if (adUnitId.equals(INTERSTITIAL_AD_UNIT_ID)) return ApplovinType.INTERSTITIAL.ordinal();
        return ApplovinType.REWARDED.ordinal();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The status number depends on the callback: 0 loaded, 1 load failed, 2 displayed, 3
        // display failed, 4 hidden, 5 rewarded.
        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 0, TypeOf(ad.getAdUnitId()));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 1, TypeOf(adUnitId));
        // Retries after RELOAD_DELAY_MS on the main thread; for a banner unit, ReloadAd does
        // nothing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> ReloadAd(adUnitId), RELOAD_DELAY_MS);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 2, TypeOf(ad.getAdUnitId()));
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 3, TypeOf(ad.getAdUnitId()));
        ReloadAd(ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 4, TypeOf(ad.getAdUnitId()));
        ReloadAd(ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Always reports the rewarded type, whichever ad paid the reward.
        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD, 5, ApplovinType.REWARDED.ordinal());
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Revenue is forwarded only when the activity's logger is set.
        if (sAppActivity.mFirebaseLogEvent != null) {
            sAppActivity.mFirebaseLogEvent.LogEvent_Revenue(ad);
        }
    }

    /**
     * Banners are never reloaded here, and any unit that isn't the banner or interstitial reloads
     * the rewarded ad through TypeOf.
     */
    private void ReloadAd(String adUnitId) {
        if (TypeOf(adUnitId) == ApplovinType.INTERSTITIAL.ordinal()) {
            mInterstitialAd.loadAd();
        } else if (TypeOf(adUnitId) == ApplovinType.REWARDED.ordinal()) {
            mRewardedAd.loadAd();
        }
    }
}
