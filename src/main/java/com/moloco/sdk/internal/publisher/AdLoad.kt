/*
 * Turns a bid response into a shown ad for banners and fullscreen ads. BidAdLoad parses the first
 * bid on its scope, builds a renderer and reports load success or failure. The banner then shows
 * the markup right away, while the fullscreen ad waits for show. On show success, the listener
 * from showListener sends the bid's burl with the price put in, and then its show trackers, before
 * passing the event on to the publisher's listener.
 */
package com.moloco.sdk.internal.publisher

import android.app.Activity
import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.ortb.model.BidTracking
import com.moloco.sdk.internal.ortb.model.parseBidResponse
import com.moloco.sdk.internal.services.DeviceInfo
import com.moloco.sdk.koin.components.ServiceLocator
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.FullscreenAd
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.MarkupAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * A burl together with the price that goes into its auction price macro.
 */
internal class BurlData(val url: String, val price: Float)

/** Loads a bid response: reads its bid and makes the bid's renderer with [render]. */
internal class BidAdLoad(
    private val scope: CoroutineScope,
    private val adUnitId: String,
    private val render: (Bid) -> AdRenderer,
) : AdLoad {
    /**
     * Cleared at the start of each load and set only after a bid is parsed and rendered.
     */
    override var isLoaded = false
        private set
    /**
     * A failed load leaves bid and renderer from the last success in place, so callers check
     * isLoaded first.
     */
    var bid: Bid? = null
        private set
    var renderer: AdRenderer? = null
        private set

    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        scope.launch {
            isLoaded = false
            val errorType = try {
                // A blank body, as the AppLovin adapters pass for a failed bid request, skips
                // parsing and counts as no ad.
                val bid = if (bidResponseJson.isBlank()) null else parseBidResponse(bidResponseJson)
                if (bid == null) {
                    MolocoAdError.ErrorType.AD_LOAD_FAILED
                } else {
                    // The renderer is made before bid and isLoaded are set, so an exception from
                    // render other than JSONException leaves both as they were and goes to the
                    // scope instead of the listener.
                    renderer = render(bid)
                    this@BidAdLoad.bid = bid
                    isLoaded = true
                    null
                }
            } catch (e: JSONException) {
                // A bid without adm also ends here, because reading it throws JSONException.
                MolocoAdError.ErrorType.AD_BID_PARSE_ERROR
            }
            // Success reports an info with only the ad unit id; failure reports the chosen error
            // type with its default description.
            if (errorType == null) listener?.onAdLoadSuccess(createAdInfo(adUnitId))
            else listener?.onAdLoadFailed(MolocoAdError("Moloco", adUnitId, errorType))
        }
    }
}

/**
 * Binds the new load to the receiving scope, so cancelling that scope stops its pending loads.
 */
internal fun CoroutineScope.createAdLoad(adUnitId: String, render: (Bid) -> AdRenderer) = BidAdLoad(this, adUnitId, render)

/** Passes the show events on to [listener]; when the ad shows, it sends the burl, with the price in it, and the bid's trackers. */
internal fun createAdShowListener(
    listener: AdShowListener?,
    appLifecycleTrackerService: DeviceInfo,
    customUserEventBuilderService: CoreService,
    bidTracking: () -> BidTracking?,
    burlData: () -> BurlData?,
): BannerAdShowListener = object : BannerAdShowListener {
    override fun onAdShowSuccess(molocoAd: MolocoAd) {
        // Resolved from the service locator on each show, so the locator must be set up by then.
        val client = ServiceLocator.component.getKoin().get<HttpRequestClient>()
        // With price 1.5, each ${AUCTION_PRICE} in the burl becomes 1.5.
        burlData()?.let { client.send(it.url.replace("\${AUCTION_PRICE}", it.price.toString())) }
        bidTracking()?.showUrls?.forEach { client.send(it) }
        listener?.onAdShowSuccess(molocoAd)
    }

    override fun onAdShowFailed(molocoAdError: MolocoAdError) {
        listener?.onAdShowFailed(molocoAdError)
    }

    override fun onAdHidden(molocoAd: MolocoAd) {
        listener?.onAdHidden(molocoAd)
    }

    override fun onAdClicked(molocoAd: MolocoAd) {
        listener?.onAdClicked(molocoAd)
    }
}

/**
 * Both lambdas read bid when the show happens, so they use the bid of the latest successful load.
 */
private fun BidAdLoad.showListener(listener: AdShowListener?): BannerAdShowListener {
    val locator = ServiceLocator.component
    return createAdShowListener(listener, locator.getDeviceInfo(), locator.getCoreService(), { bid?.ext?.tracking }) {
        // A bid with no burl gives no BurlData, so nothing is sent for it.
        bid?.burl?.let { BurlData(it, bid!!.price) }
    }
}

/** A banner whose markup the renderer shows once loaded. */
internal class BannerImpl(activity: Activity, private val adUnitId: String) : Banner(activity) {
    private val scope = MainScope()
    private val adLoad = scope.createAdLoad(adUnitId) { MarkupAdRenderer(it.adm) }
    override val isLoaded: Boolean by adLoad::isLoaded
    override var adShowListener: BannerAdShowListener? = null

    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        adLoad.load(bidResponseJson, object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                listener?.onAdLoadSuccess(molocoAd)
                // Takes adShowListener as it is now; a listener set later gets none of this ad's
                // events.
                val events = adLoad.showListener(adShowListener)
                (adLoad.renderer as MarkupAdRenderer).show(this@BannerImpl, { events.onAdShowSuccess(molocoAd) }, {},
                    { events.onAdClicked(molocoAd) }, { events.onAdHidden(molocoAd) })
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                listener?.onAdLoadFailed(molocoAdError)
            }
        })
    }

    /**
     * Cancelling stops a load still in flight; removing the views takes the shown markup away.
     */
    override fun destroy() {
        scope.cancel()
        removeAllViews()
    }
}

/** An interstitial, or a rewarded interstitial, that the renderer shows on demand. */
internal class FullscreenAdImpl(private val activity: Activity, private val adUnitId: String, private val rewarded: Boolean) :
    FullscreenAd {
    private val scope = MainScope()
    private val adLoad = scope.createAdLoad(adUnitId) { MarkupAdRenderer(it.adm) }
    override val isLoaded: Boolean by adLoad::isLoaded

    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) = adLoad.load(bidResponseJson, listener)

    override fun show(showListener: RewardedInterstitialAdShowListener) {
        // Reported as not loaded both when no load has succeeded and while a newer load is
        // running.
        val renderer = adLoad.renderer as MarkupAdRenderer?
        if (!isLoaded || renderer == null) {
            showListener.onAdShowFailed(MolocoAdError("Moloco", adUnitId, MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED))
            return
        }
        val ad = createAdInfo(adUnitId)
        val events = adLoad.showListener(showListener)
        // The markup goes over the activity's whole window; for rewarded ads the second callback
        // fires completion and then the reward.
        renderer.show(activity.window.decorView as android.view.ViewGroup, {
            events.onAdShowSuccess(ad)
            if (rewarded) showListener.onRewardedVideoStarted(ad)
        }, {
            if (rewarded) showListener.onRewardedVideoCompleted(ad)
            if (rewarded) showListener.onUserRewarded(ad)
        }, { events.onAdClicked(ad) }, { events.onAdHidden(ad) })
    }

    override fun destroy() {
        scope.cancel()
    }
}
