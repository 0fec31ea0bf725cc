// Stand-in for AppLovin MAX's MaxAd: an ad the stand-in SDK served.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();
}
