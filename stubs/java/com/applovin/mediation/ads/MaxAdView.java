// Stand-in for AppLovin MAX's MaxAdView: a banner view whose load fills at once, each fill paid as shown.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final ServedAd mAd;
    private MaxAdViewAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        mAd = new ServedAd(MaxAdFormat.BANNER, adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) { mListener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { mRevenueListener = listener; }

    public void loadAd() {
        ServedAd.fill(mListener, mAd, () -> ServedAd.impression(mRevenueListener, mAd));
    }
}
