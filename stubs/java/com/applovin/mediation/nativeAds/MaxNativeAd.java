// Stand-in for AppLovin MAX's MaxNativeAd: a native ad's assets as an adapter gives them to MAX.
package com.applovin.mediation.nativeAds;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAdFormat;

import java.util.List;

public class MaxNativeAd {
    private final Builder mBuilder;

    public MaxNativeAd(Builder builder) {
        mBuilder = builder;
    }

    public String getTitle() { return mBuilder.mTitle; }

    public String getAdvertiser() { return mBuilder.mAdvertiser; }

    public String getBody() { return mBuilder.mBody; }

    public String getCallToAction() { return mBuilder.mCallToAction; }

    public MaxNativeAdImage getIcon() { return mBuilder.mIcon; }

    public View getMediaView() { return mBuilder.mMediaView; }

    public Double getStarRating() { return mBuilder.mStarRating; }

    public boolean prepareForInteraction(List<View> clickableViews, ViewGroup container) {
        return false;
    }

    public static class Builder {
        private String mTitle;
        private String mAdvertiser;
        private String mBody;
        private String mCallToAction;
        private MaxNativeAdImage mIcon;
        private View mMediaView;
        private Double mStarRating;

        /**
         * This stub drops the format; MAX keeps it on the ad and returns it from getFormat.
         */
        public Builder setAdFormat(MaxAdFormat format) { return this; }

        public Builder setTitle(String title) { mTitle = title; return this; }

        public Builder setAdvertiser(String advertiser) { mAdvertiser = advertiser; return this; }

        public Builder setBody(String body) { mBody = body; return this; }

        public Builder setCallToAction(String callToAction) { mCallToAction = callToAction; return this; }

        public Builder setIcon(MaxNativeAdImage icon) { mIcon = icon; return this; }

        public Builder setMediaView(View mediaView) { mMediaView = mediaView; return this; }

        public Builder setStarRating(Double starRating) { mStarRating = starRating; return this; }
    }

    public static class MaxNativeAdImage {
        private final Uri mUri;

        public MaxNativeAdImage(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() { return mUri; }
    }
}
