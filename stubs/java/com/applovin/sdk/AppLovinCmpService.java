// Stand-in for AppLovin MAX's consent flow (CMP): no consent form can be shown here; the player is taken to
// accept it, and the consent is kept in AppLovinPrivacySettings.
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinCmpService {
    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        listener.onCompleted(null);
    }

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }
}
