// Stand-in for an ad served by AppLovin MAX: the ad service can't be reached here, so every load fills
// with this ad, paid at a flat rate.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

class ServedAd implements MaxAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final MaxAdFormat mFormat;
    private final String mAdUnitId;

    ServedAd(MaxAdFormat format, String adUnitId) {
        mFormat = format;
        mAdUnitId = adUnitId;
    }

    public MaxAdFormat getFormat() { return mFormat; }

    public String getAdUnitId() { return mAdUnitId; }

    public String getNetworkName() { return "AppLovin"; }

    public double getRevenue() { return 0.002; }

    /** Fills a load a moment later, as the service would answer. */
    static void fill(MaxAdListener listener, ServedAd ad, Runnable onLoaded) {
        MAIN.post(() -> {
            onLoaded.run();
            listener.onAdLoaded(ad);
        });
    }

    static void impression(MaxAdRevenueListener revenueListener, ServedAd ad) {
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
