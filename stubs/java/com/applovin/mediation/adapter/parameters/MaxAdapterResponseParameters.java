// Stand-in for AppLovin MAX's MaxAdapterResponseParameters: what MAX gives an adapter for one ad.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

/**
 * A class built from given values in this stub; in MAX it is an interface whose values the SDK
 * supplies.
 */
public class MaxAdapterResponseParameters extends MaxAdapterInitializationParameters {
    private final String mThirdPartyAdPlacementId;
    private final Boolean mHasUserConsent;
    private final Boolean mIsAgeRestrictedUser;
    private final Boolean mIsDoNotSell;

    public MaxAdapterResponseParameters(Bundle serverParameters, String thirdPartyAdPlacementId,
                                        Boolean hasUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
        super(serverParameters);
        mThirdPartyAdPlacementId = thirdPartyAdPlacementId;
        mHasUserConsent = hasUserConsent;
        mIsAgeRestrictedUser = isAgeRestrictedUser;
        mIsDoNotSell = isDoNotSell;
    }

    public String getThirdPartyAdPlacementId() { return mThirdPartyAdPlacementId; }

    public Boolean hasUserConsent() { return mHasUserConsent; }

    public Boolean isAgeRestrictedUser() { return mIsAgeRestrictedUser; }

    public Boolean isDoNotSell() { return mIsDoNotSell; }
}
