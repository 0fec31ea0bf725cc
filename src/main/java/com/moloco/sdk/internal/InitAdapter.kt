package com.moloco.sdk.internal

import com.moloco.sdk.Init.SDKInitResponse

/** What the SDK may serve, as the init response tells it. */
internal class InitAdapter(private val initResponse: SDKInitResponse) {
    fun isAdUnitValid(adUnitId: String): Boolean = adUnitId in initResponse.adUnits
}
