/*
 * Loads and shows one Google Mobile Ads app-open ad for the cocos2d-x activity, and reports each
 * step to native code through CallJava.JavaToCppInt2 with a numeric status and the APPOPEN
 * ordinal. CreateAppOpenAds has to run first: it initializes the SDK, registers test devices,
 * mutes ad audio and starts the first load. The appOpenAd field and the isLoadingAd flag together
 * gate loading, so a new load starts only when no ad is held and none is in flight. After a load
 * succeeds, prepareAd attaches display callbacks and a paid-event listener that forwards revenue
 * to Singular, and a dismissal or a failed show clears the held ad.
 */
package org.cocos2dx.cpp;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.Arrays;
import java.util.List;

public class AppOpenAdManager {
  /**
   * These device IDs go into the request configuration, so those devices receive test ads instead
   * of live ones.
   */
  public static final List<String> testDevices =
          Arrays.asList("6D12717F0915D2A5EB2AE25258DFD3C5","1738C901B932F2B5D9A6988DE4003C71","24D77ED08B2BD5D7A05F6AE885B47E6F","BF3FCDD6E0A888250ACC69EC15417932","AA13B24893D873C17C4B538232A0883E","B9E02E5756EB9695EEC12CC74768AC5F","51D28E43F1FB6B77818A8A17E740786E","E59106D1EE5DBAEEFAAAECA3E3450053");
    //APPOVEN AD_UNIT_ID
    private static final String ADMO_APP_OPEN = "ca-app-pub-0000000000000000/0000000000";

  private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    /**
     * The field is static, so each new manager replaces the activity used by every instance.
     */
    private static AppActivity sAppActivity;

    public AppOpenAdManager(AppActivity appActivity) {
    sAppActivity = appActivity;
    }
    public void CreateAppOpenAds()
    {
        MobileAds.initialize(sAppActivity.getApplication(), initializationStatus -> {});
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
        // A volume of 0 mutes the audio of video ads.
        MobileAds.setAppVolume(0f);

        loadAd();
    }
    public void ShowAppOpenAds()
    {
        // With no loaded ad, status 6 is sent so the native side still gets an answer; no load is
        // started here.
        if (!isAdAvailable()) {
            CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD,6,AppLovin.ApplovinType.APPOPEN.ordinal());
            return;
        }
        appOpenAd.show(sAppActivity);
    }


    public boolean isAdAvailable() {
        return appOpenAd != null;
    }
    public void loadAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }

        // The flag is set before the asynchronous load, so a second loadAd call made while it runs
        // returns early.
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                sAppActivity, ADMO_APP_OPEN, request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // The ad is stored before prepareAd runs, because prepareAd reads this
                        // field and does nothing when it is null.
                        appOpenAd = ad;
                        prepareAd();
                        isLoadingAd = false;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the flag lets a later loadAd call retry, and the failure is
                        // reported with status 1.
                        isLoadingAd = false;
                        CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD,1,AppLovin.ApplovinType.APPOPEN.ordinal());
                }
        });
    }
    private void prepareAd() {
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the field makes isAdAvailable return false, so loadAd will
                            // accept a new request.
                            appOpenAd = null;
                            CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD,4,AppLovin.ApplovinType.APPOPEN.ordinal());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD,3,AppLovin.ApplovinType.APPOPEN.ordinal());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD,2,AppLovin.ApplovinType.APPOPEN.ordinal());
                        }
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdImpression() {
                        }
                    }
            );

            // A local copy is kept because the listener may run after a dismissal has already set
            // appOpenAd to null.
            final AppOpenAd paidAd = appOpenAd;
            appOpenAd.setOnPaidEventListener(adValue -> {
                // The value converts from micros to currency units, so 2500000 micros becomes 2.5.
                double revenue = adValue.getValueMicros() / 1000000.0;
                String currency = adValue.getCurrencyCode();
                String unitId = paidAd.getAdUnitId();

                String networkName = "AdMob Network";
                AdapterResponseInfo loadedAdapter = paidAd.getResponseInfo().getLoadedAdapterResponseInfo();
                if (loadedAdapter != null) {
                    // The adapter's source name replaces the default label only when the response
                    // names a loaded adapter.
                    networkName = loadedAdapter.getAdSourceName();
                }
                SingularAdData adData = new SingularAdData("Admob",  currency, revenue);
                adData.withAdUnitId(unitId)
                        .withNetworkName(networkName)
                        .withAdType("AppOpen");
                Singular.adRevenue(adData);
            });

            // Status 0 tells native code that a prepared ad is ready to show.
            CallJava.JavaToCppInt2(CallJava.NRESPONSE_APPLOVIN_AD,0,AppLovin.ApplovinType.APPOPEN.ordinal());
        }
    }
}
