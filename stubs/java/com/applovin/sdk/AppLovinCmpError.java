// Stand-in for AppLovin MAX's AppLovinCmpError: the stand-in consent flow never fails.
package com.applovin.sdk;

public interface AppLovinCmpError {
}
