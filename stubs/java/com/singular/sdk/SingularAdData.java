// Stand-in for the Singular SDK's SingularAdData: an ad's revenue, as the app reports it.
package com.singular.sdk;

public class SingularAdData {
    private final StringBuilder mText;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        mText = new StringBuilder(adPlatform + " " + currency + " " + revenue);
    }

    public SingularAdData withAdUnitId(String adUnitId) { return with(adUnitId); }

    public SingularAdData withNetworkName(String networkName) { return with(networkName); }

    public SingularAdData withAdType(String adType) { return with(adType); }

    private SingularAdData with(String value) {
        mText.append(' ').append(value);
        return this;
    }

    @Override
    public String toString() { return mText.toString(); }
}
