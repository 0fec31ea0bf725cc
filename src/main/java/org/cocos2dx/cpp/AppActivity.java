/*
 * The game's main activity, linking the engine to Java plugins. onCreate sets up CallJava and a
 * Facebook logger. SetInitPlugin must come before InitPlugin, because its two flags decide whether
 * InitPlugin creates the AppLovin and GpgManager helpers; the Firebase and billing helpers are
 * always created. InitPlugin then reports readiness through CallJava.JavaToCppInt1. The event
 * methods forward analytics to Singular and Facebook, and the lifecycle overrides pass activity
 * results to GpgManager and end billing.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.singular.sdk.Singular;

import java.math.BigDecimal;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    GpgManager mGpgManger = null;
    AppLovin appLovin = null;
    IapUtil mIapUtil = null;
    FirebaseLogEvent mFirebaseLogEvent = null;

    private AppEventsLogger mFBLogger = null;
    private boolean mUseAds = false;
    private boolean mUseGpg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallJava.init(this);
        mFBLogger = AppEventsLogger.newLogger(this);
    }

    public void SetInitPlugin(boolean useAds, boolean useGpg) {
        mUseAds = useAds;
        mUseGpg = useGpg;
    }

    public void InitPlugin() {
        mFirebaseLogEvent = new FirebaseLogEvent(this);
        mIapUtil = new IapUtil(this);
        mIapUtil.InitIap();
        if (mUseAds) {
            appLovin = new AppLovin(this);
        }
        if (mUseGpg) {
            mGpgManger = new GpgManager(this);
        }
        CallJava.JavaToCppInt1(CallJava.NRESPONSE_READY_PLUGIN, 1);
    }

    public void SendSingularEvent(String eventName) {
        Singular.event(eventName);
    }

    public void SendFBCustomEvent(String eventName, String paramName, String paramValue) {
        Bundle params = new Bundle();
        params.putString(paramName, paramValue);
        mFBLogger.logEvent(eventName, params);
    }

    public void SendFBIapEvent(String contentId, String contentType, String currency, String orderId, float price) {
        Bundle params = new Bundle();
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putString("fb_order_id", orderId);
        // Converting through String.valueOf keeps the float's short decimal form, so 0.99f gives
        // 0.99 rather than its long binary expansion; Currency.getInstance throws for a code that
        // is not ISO 4217.
        mFBLogger.logPurchase(new BigDecimal(String.valueOf(price)), Currency.getInstance(currency), params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null unless Play Games was enabled and InitPlugin has run.
        if (mGpgManger != null) {
            mGpgManger.ActivityResult(requestCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if InitPlugin never ran.
        if (mIapUtil != null) {
            mIapUtil.EndIap();
        }
    }
}
