// Stand-in for AppLovin MAX's MaxAdapter: what MAX calls on a mediation adapter.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

    String getAdapterVersion();

    String getSdkVersion();

    void onDestroy();

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String errorMessage);
    }

    /**
     * MAX's own enum has further statuses, such as NOT_INITIALIZED and INITIALIZING.
     */
    enum InitializationStatus { INITIALIZED_SUCCESS, INITIALIZED_FAILURE }
}
