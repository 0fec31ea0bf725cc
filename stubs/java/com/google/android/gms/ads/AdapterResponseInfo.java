// Stand-in for Google Mobile Ads' AdapterResponseInfo: the mediation network that filled an ad.
package com.google.android.gms.ads;

public interface AdapterResponseInfo {
    String getAdSourceName();
}
