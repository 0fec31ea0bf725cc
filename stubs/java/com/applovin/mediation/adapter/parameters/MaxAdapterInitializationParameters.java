// Stand-in for AppLovin MAX's MaxAdapterInitializationParameters: the network's server parameters from MAX.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterInitializationParameters {
    private final Bundle mServerParameters;

    public MaxAdapterInitializationParameters(Bundle serverParameters) {
        mServerParameters = serverParameters;
    }

    public Bundle getServerParameters() { return mServerParameters; }
}
