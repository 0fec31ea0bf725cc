// Stand-in for AppLovin MAX's MediationAdapterBase: the base of mediation adapters, with the reward MAX configures.
package com.applovin.mediation.adapters;

import android.os.Bundle;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private MaxReward mReward;

    public MediationAdapterBase(AppLovinSdk sdk) {
    }

    /** The reward is the ad unit's, from the server parameters "amount" and "currency". */
    protected void configureReward(MaxAdapterResponseParameters parameters) {
        Bundle serverParameters = parameters.getServerParameters();
        mReward = MaxReward.create(serverParameters.getInt("amount", 1), serverParameters.getString("currency", "reward"));
    }

    protected MaxReward getReward() {
        return mReward;
    }
}
