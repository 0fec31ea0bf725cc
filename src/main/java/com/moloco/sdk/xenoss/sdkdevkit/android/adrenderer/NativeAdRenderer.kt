package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.app.Activity
import com.moloco.sdk.koin.components.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

/** What renders the ad of a bid. */
interface AdRenderer

/** An OpenRTB native response: its assets by id, the click link and the trackers. */
class NativeAd(
    val assets: Map<Int, Asset>,
    val link: String?,
    val clickTrackers: List<String>,
    val impressionTrackers: List<String>,
) {
    val videoAssets: Map<Int, Asset.Video>? = assets.filterValues { it is Asset.Video }.mapValues { it.value as Asset.Video }.ifEmpty { null }

    sealed class Asset(val link: String?) {
        class Title(val text: String, link: String?) : Asset(link)

        class Image(val uri: String, link: String?) : Asset(link)

        /** An OpenRTB data asset: its type (1 sponsored, 2 description, 3 rating, 12 call to action) and value. */
        class Data(val type: Int, val text: String, link: String?) : Asset(link) {
            val rating: Float? get() = text.toFloatOrNull()
        }

        /** A video asset: its VAST document. */
        class Video(val vastAd: String, link: String?) : Asset(link)
    }
}

class NativeAdRenderer internal constructor(val nativeAd: NativeAd, private val externalLinkHandler: ExternalLinkHandler) : AdRenderer {
    private var impressionHandled = false
    private val httpClient by lazy { ServiceLocator.component.getKoin().get<HttpRequestClient>() }

    fun handleImpression() {
        if (impressionHandled) return
        impressionHandled = true
        nativeAd.impressionTrackers.forEach { httpClient.send(it) }
    }

    /** Opens the link of the asset clicked, or the ad's link; false when there is none. */
    fun handleClick(assetID: Int?): Boolean {
        val link = assetID?.let { nativeAd.assets[it]?.link } ?: nativeAd.link ?: return false
        nativeAd.clickTrackers.forEach { httpClient.send(it) }
        return externalLinkHandler.open(link)
    }
}

/** Reads [adm], an OpenRTB native response; throws JSONException when it can't be read. */
fun nativeAdRenderer(activity: Activity, adm: String, scope: CoroutineScope, externalLinkHandler: ExternalLinkHandler): NativeAdRenderer {
    val native = JSONObject(adm).let { it.optJSONObject("native") ?: it }
    val assets = native.getJSONArray("assets").let { array -> List(array.length()) { array.getJSONObject(it) } }.associate { asset ->
        val link = asset.optJSONObject("link")?.optString("url")
        asset.getInt("id") to when {
            asset.has("title") -> NativeAd.Asset.Title(asset.getJSONObject("title").getString("text"), link)
            asset.has("img") -> NativeAd.Asset.Image(asset.getJSONObject("img").getString("url"), link)
            asset.has("video") -> NativeAd.Asset.Video(asset.getJSONObject("video").getString("vasttag"), link)
            else -> asset.getJSONObject("data").let { NativeAd.Asset.Data(it.getInt("type"), it.getString("value"), link) }
        }
    }
    val mainLink = native.optJSONObject("link")
    return NativeAdRenderer(
        NativeAd(assets, mainLink?.optString("url"), mainLink?.optJSONArray("clicktrackers").strings(), native.optJSONArray("imptrackers").strings()),
        externalLinkHandler,
    )
}

private fun JSONArray?.strings(): List<String> = List(this?.length() ?: 0) { this!!.getString(it) }
