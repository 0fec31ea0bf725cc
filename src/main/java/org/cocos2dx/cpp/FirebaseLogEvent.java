/*
 * Sends the game's analytics events to Firebase Analytics. Each method packs its string arguments
 * into a Bundle under fixed parameter names and logs it under a fixed event name. If initialize
 * has not been called, the FirebaseAnalytics instance is created on the first logging call, using
 * the activity given to the constructor. LogEvent_Revenue instead turns an AppLovin MAX ad
 * impression into an ad_impression event carrying its revenue, and it skips ads served through
 * AdMob.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogEvent {
    private FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * This field is static, so constructing a second instance replaces the activity that every
     * instance uses in initialize.
     */
    private static AppActivity sAppActivity;

    public FirebaseLogEvent(AppActivity activity) {
        sAppActivity = activity;
    }
    /**
     * This can be called early; otherwise each LogEvent method calls it while the instance is
     * still null, so logging works without explicit setup.
     */
    public void initialize() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(sAppActivity);
    }
    public void LogEvent_FirstClear(String _val) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("first_ver", _val);
        mFirebaseAnalytics.logEvent("first_clear",firstClear);

    }
    public void LogEvent_Play(String _val) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("play_level", _val);
        mFirebaseAnalytics.logEvent("play_stage",firstClear);

    }
    /**
     * All three values are sent as strings, even numeric ones such as the star count or move
     * count.
     */
    public void LogEvent_Clear(String _val1,String _val2,String _val3) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("clear_level", _val1);
        firstClear.putString("clear_star", _val2);
        firstClear.putString("clear_move", _val3);
        mFirebaseAnalytics.logEvent("clear_stage",firstClear);
    }
    public void LogEvent_Fail(String _val1) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("fail_level", _val1);
        mFirebaseAnalytics.logEvent("fail_stage",firstClear);
    }
    public void LogEvent_Time(String _val1) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("time_min", _val1);
        mFirebaseAnalytics.logEvent("user_time",firstClear);
    }
    public void LogEvent_NewTime(String _val1) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("ntime_min", _val1);
        mFirebaseAnalytics.logEvent("newuser_time",firstClear);
    }
    public void LogEvent_Exception(String _val) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        Bundle firstClear = new Bundle();
        firstClear.putString("log_name", _val);
        mFirebaseAnalytics.logEvent("exception",firstClear);
    }
    public void LogEvent_Revenue(MaxAd ad) {
        if(mFirebaseAnalytics ==null) {
            initialize();
        }
        double revenue=ad.getRevenue();
        String nitwork = ad.getNetworkName();
        // The substring match is case-sensitive. A network name like "Google AdMob" is skipped,
        // while "AppLovin" is logged, and the check runs before any Bundle is built.
        if(nitwork.contains("AdMob")) {
            // AdMob 네트워크는 기록하지 않음
            return;
        }
        Bundle impressionParameters = new Bundle();
        impressionParameters.putString("ad_platform", "appLovin");
        impressionParameters.putString("ad_source", ad.getNetworkName());
        impressionParameters.putString("ad_format", ad.getFormat().getLabel());
        impressionParameters.putString("ad_unit_name", ad.getAdUnitId());
        // Revenue is stored as a double under "value", and currency is fixed to USD for every
        // impression.
        impressionParameters.putDouble("value", revenue);
        impressionParameters.putString("currency", "USD"); // All  are in USD
        mFirebaseAnalytics.logEvent("ad_impression", impressionParameters);
    }

}
