// Stand-in for AppLovin MAX's AppLovinSdk: the ad service can't be reached here, so the SDK starts at once.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public static final String VERSION = "13.0.0";
    private static AppLovinSdk sInstance = null;
    private final AppLovinCmpService mCmpService = new AppLovinCmpService();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk();
        return sInstance;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /** The app's id for its user, as the app set it; the stand-in's app sets none. */
    public String getUserIdentifier() {
        return null;
    }

    public AppLovinCmpService getCmpService() {
        return mCmpService;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
