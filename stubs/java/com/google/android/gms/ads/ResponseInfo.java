// Stand-in for Google Mobile Ads' ResponseInfo: the stand-in fills from AdMob itself, with no mediation network.
package com.google.android.gms.ads;

public class ResponseInfo {
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return null; }
}
