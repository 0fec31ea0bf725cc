// Stand-in for Google Mobile Ads' AdError: the stand-in never fails, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
