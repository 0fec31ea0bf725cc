// Stand-in for Google Mobile Ads' AdValue: what an impression paid.
package com.google.android.gms.ads;

public class AdValue {
    private final String mCurrencyCode;
    private final long mValueMicros;

    public AdValue(String currencyCode, long valueMicros) {
        mCurrencyCode = currencyCode;
        mValueMicros = valueMicros;
    }

    public String getCurrencyCode() { return mCurrencyCode; }

    public long getValueMicros() { return mValueMicros; }
}
