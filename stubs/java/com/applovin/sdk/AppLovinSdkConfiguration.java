// Stand-in for AppLovin MAX's AppLovinSdkConfiguration: the stand-in SDK has no server configuration.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
