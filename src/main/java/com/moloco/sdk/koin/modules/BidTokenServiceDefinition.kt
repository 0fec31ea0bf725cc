/*
 * Supplies a Koin factory function that builds a DefaultBidTokenService from dependencies found in
 * the scope, plus a mediation info and endpoint passed in as parameters.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.services.bidtoken.BidTokenService
import com.moloco.sdk.internal.services.bidtoken.DefaultBidTokenService
import com.moloco.sdk.publisher.MediationInfo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BidTokenServiceDefinition : (Scope, ParametersHolder) -> BidTokenService {
    companion object {
        /**
         * One shared function object, exposed as a static field so Java code can register it.
         */
        @JvmField
        val instance = BidTokenServiceDefinition()
    }

    override fun invoke(scope: Scope, params: ParametersHolder): BidTokenService {
        // params.get resolves by type, so the caller must pass one MediationInfo and one String
        // endpoint.
        return DefaultBidTokenService(
            sdkCore = scope.get(),
            sdkVersion = "2.0.0",
            client = scope.get(),
            mediationInfo = params.get<MediationInfo>(),
            timeOutMs = 5000L,
            maxAttempts = 3,
            delayTimeMs = 1000,
            endPoint = params.get<String>()
        )
    }
}
