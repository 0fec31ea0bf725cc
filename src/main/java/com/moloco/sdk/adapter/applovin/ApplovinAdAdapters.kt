/*
 * Connects AppLovin mediation to the SDK's own ads. Each adapter asks the bid endpoint for a bid
 * on the IO dispatcher, then hands the response body to the ad's own load on the main thread. The
 * base class keeps the last ad it was given and one main-thread scope. Subclasses only pick the ad
 * type and its destroy function, and the fullscreen one also shows the kept ad. Calls go load
 * first, then show or destroy.
 */
package com.moloco.sdk.adapter.applovin

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.MediationType
import com.moloco.sdk.koin.modules.apiUrl
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.FullscreenAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object Version {
    /**
     * Read from the AppLovin SDK when the object is first used.
     */
    val applovinSdkVersion: String = AppLovinSdk.VERSION
}

/**
 * Loads an ad from a bid the bid endpoint makes for the placement; the bid request carries [externalBidResponse], the
 * bid token that the official adapter hands in, as `bid_token`. Keeps the ad until it is destroyed with [destroyAd].
 */
open class ApplovinAdAdapter<T : AdLoad>(
    private val logger: AdapterLogger,
    private val customUserId: String?,
    private val mediationSdkString: String,
    private val mediationSdkVersion: String,
    private val destroyAd: (T) -> Unit,
) {
    /**
     * Shared by every load of this adapter and cancelled in destroy, so the adapter can't load
     * again after that.
     */
    private val scope = MainScope()
    protected var ad: T? = null

    protected fun load(placementId: String, mediationType: MediationType, externalBidResponse: String?, ad: T, listener: AdLoad.Listener) {
        // Stored before the request starts, so destroy reaches the ad even while its bid is still
        // pending.
        this.ad = ad
        // org.json drops a key whose value is null, so with no custom user id or bid token those
        // keys are left out of the request.
        val request = JSONObject().put("ad_unit", placementId).put("user_id", customUserId).put("mediation", mediationSdkString)
            .put("mediation_version", mediationSdkVersion).put("mediation_type", mediationType.name)
            .put("bid_token", externalBidResponse).toString()
        scope.launch {
            val bidResponse = withContext(Dispatchers.IO) {
                // Any exception from the request becomes null rather than propagating, so the ad
                // still gets a load call.
                runCatching { TransportFactory.create().request(apiUrl("https://sdk-api.example/v1/bid"), request, TIMEOUT_MS) }.getOrNull()
            }
            logger.d { "Bid for $placementId: HTTP ${bidResponse?.code}" }
            // A missing answer or any status other than 200 passes an empty body; for banner and
            // fullscreen ads, BidAdLoad reads a blank body as no ad and reports AD_LOAD_FAILED.
            ad.load(bidResponse?.takeIf { it.code == 200 }?.body ?: "", listener)
        }
    }

    fun destroy() {
        // Cancelling first stops a pending bid from reaching an ad that is about to be destroyed.
        scope.cancel()
        ad?.let(destroyAd)
    }

    private companion object {
        const val TIMEOUT_MS = 10_000L
    }
}

class ApplovinBannerAdAdapter(logger: AdapterLogger, customUserId: String?, mediationSdkString: String, mediationSdkVersion: String) :
    ApplovinAdAdapter<Banner>(logger, customUserId, mediationSdkString, mediationSdkVersion, Banner::destroy) {

    fun loadAndShow(
        placementId: String,
        adFormatType: AdFormatType,
        bannerAd: Banner,
        activity: Activity,
        bannerAdLoadListener: AdLoad.Listener,
        bannerAdShowListener: BannerAdShowListener,
        mediationType: MediationType,
        externalBidResponse: String? = null,
    ) {
        // Set before loading because the banner shows itself as soon as it loads and reads this
        // listener then.
        bannerAd.adShowListener = bannerAdShowListener
        load(placementId, mediationType, externalBidResponse, bannerAd, bannerAdLoadListener)
    }
}

class ApplovinFullscreenAdAdapter(logger: AdapterLogger, customUserId: String?, mediationSdkString: String, mediationSdkVersion: String) :
    ApplovinAdAdapter<FullscreenAd>(logger, customUserId, mediationSdkString, mediationSdkVersion, FullscreenAd::destroy) {

    fun load(
        placementId: String,
        adFormatType: AdFormatType,
        activity: Activity,
        fullscreenAd: FullscreenAd,
        fullscreenAdLoadListener: AdLoad.Listener,
        mediationType: MediationType,
        externalBidResponse: String? = null,
    ) {
        load(placementId, mediationType, externalBidResponse, fullscreenAd, fullscreenAdLoadListener)
    }

    fun show(adFormatType: AdFormatType, listener: RewardedInterstitialAdShowListener) {
        // When this adapter never loaded an ad, the failure is reported at once with an empty ad
        // unit id.
        ad?.show(listener)
            ?: listener.onAdShowFailed(MolocoAdError("Moloco", "", MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED))
    }
}

class ApplovinNativeAdAdapter(logger: AdapterLogger, customUserId: String?, mediationSdkString: String, mediationSdkVersion: String) :
    ApplovinAdAdapter<NativeAdForMediation>(logger, customUserId, mediationSdkString, mediationSdkVersion, NativeAdForMediation::destroy) {

    fun loadAndShow(
        placementId: String,
        adFormatType: AdFormatType,
        nativeAd: NativeAdForMediation,
        activity: Activity,
        nativeAdLoadListener: AdLoad.Listener,
        mediationType: MediationType,
        externalBidResponse: String? = null,
    ) {
        load(placementId, mediationType, externalBidResponse, nativeAd, nativeAdLoadListener)
    }
}
