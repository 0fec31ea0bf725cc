package com.moloco.sdk.internal.ortb.model

import org.json.JSONObject

/** The trackers a bid's ext carries: URLs to call when the ad shows. */
internal class BidTracking(val showUrls: List<String>)

internal class BidExt(val tracking: BidTracking?)

internal class Bid(val adm: String, val price: Float, val burl: String?, val ext: BidExt?)

/** The first bid of an OpenRTB bid response, or null when it has none. Throws JSONException when it can't be read. */
internal fun parseBidResponse(json: String): Bid? {
    val bids = JSONObject(json).optJSONArray("seatbid")?.optJSONObject(0)?.optJSONArray("bid") ?: return null
    val bid = bids.optJSONObject(0) ?: return null
    val tracking = bid.optJSONObject("ext")?.optJSONObject("tracking")?.let { tracking ->
        val urls = tracking.optJSONArray("show")
        BidTracking(List(urls?.length() ?: 0) { urls!!.getString(it) })
    }
    return Bid(bid.getString("adm"), bid.optDouble("price", 0.0).toFloat(), bid.optString("burl").ifEmpty { null }, BidExt(tracking))
}
