package com.moloco.sdk

/** The SDK's init API messages. */
object Init {
    /** The answer to an init request: the app's serving region and the ad units it has. */
    class SDKInitResponse(val region: Region, val adUnits: List<String>) {
        enum class Region { US, EU, ASIA, INDIA, UNRECOGNIZED }
    }
}
