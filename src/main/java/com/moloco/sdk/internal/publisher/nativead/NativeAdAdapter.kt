/*
 * Turns a bid response into a native ad for mediation. load hands the JSON to an ad-load helper
 * running on mainScope, and that helper calls renderBidFor for each bid to get a fresh native
 * renderer and show listener. The asset getters read text, URIs and rating from the current
 * renderer's native ad. The video getter builds and caches a VAST renderer and view on first
 * access. Clicks and impressions pass through the renderer before notifying the listeners, and
 * reset clears all per-bid state before each render and on destroy.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.app.Activity
import android.view.View

import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.ortb.model.BidTracking
import com.moloco.sdk.internal.publisher.BurlData
import com.moloco.sdk.internal.publisher.createAdLoad
import com.moloco.sdk.internal.publisher.createAdShowListener
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.ctaAsset
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.descriptionAsset
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.iconAsset
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.mainImageAsset
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.ratingAsset
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.sponsorAsset
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.titleAsset
import com.moloco.sdk.internal.services.DeviceInfo
import com.moloco.sdk.internal.services.NetworkService
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.createVastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.nativeAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

internal class NativeAdAdapter(
    private val activity: Activity,
    private val appLifecycleTrackerService: DeviceInfo,
    private val customUserEventBuilderService: CoreService,
    private val audioService: NetworkService,
    private val adUnitId: String,
    private val externalLinkHandler: ExternalLinkHandler,
    override val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements,
) : NativeAdForMediation {
    /**
     * Lives as long as the adapter and is cancelled only in destroy, unlike adScope, which is
     * replaced for each bid.
     */
    private val mainScope = MainScope()
    /**
     * The lambda lets adLoad obtain a new renderer from renderBidFor each time it gets a bid.
     */
    private val adLoad = mainScope.createAdLoad(
        adUnitId,
    ) { bid -> renderBidFor(bid) }
    /**
     * Delegated property, so each read fetches adLoad's current value.
     */
    override val isLoaded: Boolean by adLoad::isLoaded
    override var interactionListener: NativeAdForMediation.InteractionListener? = null

    // AD Renderer specific
    private var nativeAdRenderer: NativeAdRenderer? = null
    private var vastRenderer: VastAdRenderer? = null
    private var adShowListener: BannerAdShowListener? = null
    /**
     * The show listener reads this and burlData through lambdas, so clearing them in reset changes
     * what that listener sees afterwards.
     */
    private var bidTracking: BidTracking? = null
    private var burlData: BurlData? = null

    // Built on first access from the video asset; released on reset.
    private var videoView: NativeVideoView? = null

    private var adScope: CoroutineScope? = null

    /**
     * Like the other asset getters, this returns null before any bid is rendered and after reset,
     * because nativeAdRenderer is null then.
     */
    override val callToActionText: String?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.ctaAsset {}
            ?.text

    override val description: String?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.descriptionAsset {}
            ?.text

    override val iconUri: String?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.iconAsset {}
            ?.uri

    override val mainImageUri: String?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.mainImageAsset {}
            ?.uri

    override val rating: Float?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.ratingAsset {}
            ?.rating

    override val sponsorText: String?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.sponsorAsset {}
            ?.text

    override val title: String?
        get() = nativeAdRenderer
            ?.nativeAd
            ?.titleAsset {}
            ?.text

    /**
     * Returns the cached view if there is one. Otherwise it tries to build one, and if the
     * renderer or video asset 3 is missing it returns null and caches nothing, so the next read
     * tries again.
     */
    override val video: View?
        get() = videoView
            ?: nativeAdRenderer
                ?.nativeAd
                ?.run {
                    videoAssets
                        ?.get(3)
                        ?.run {
                            // The mute state is read once here, so the value in effect when the
                            // view is first requested is the one passed in.
                            val videoAdRenderer = createVastAdRenderer(
                                vastAd,
                                externalLinkHandler,
                                activity,
                                customUserEventBuilderService,
                                audioService.isMuted(),
                                false,
                                0,
                                0,
                                0,
                                false,
                                false,
                            ).apply {
                                // Loading starts as soon as the video is first read, not when the
                                // ad loads.
                                load()
                            }
                            // Kept so releaseVideo can destroy it along with the view.
                            vastRenderer = videoAdRenderer

                            videoView = NativeVideoView(
                                activity,
                                videoAdRenderer,
                            ) { handleVideoClick() }
                            videoView
                        }
                }

    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        adLoad.load(bidResponseJson, listener)
    }

    override fun destroy() {
        // The main scope is cancelled first; reset then cancels the per-bid scope and releases the
        // video.
        mainScope.cancel()

        reset()
        interactionListener = null
    }

    /**
     * Asset IDs passed to the renderer are 0 for the icon, 1 for the main image, 3 for the video,
     * and null for a general click.
     */
    override fun handleIconClick() {
        handleAssetClick(assetID = 0)
    }

    override fun handleMainImageClick() {
        handleAssetClick(assetID = 1)
    }

    override fun handleGeneralAdClick() {
        handleAssetClick(assetID = null)
    }

    /**
     * Before any render, only interactionListener is told, because both renderer and
     * adShowListener are null then.
     */
    override fun handleImpression() {
        nativeAdRenderer?.handleImpression()
        interactionListener?.onImpressionHandled()
        adShowListener?.onAdShowSuccess(createAdInfo(adUnitId))
    }

    private fun renderBidFor(bid: Bid): AdRenderer {
        // Clears the previous bid's video, scope and listener so nothing from it survives into the
        // new ad.
        reset()

        // Each bid gets its own scope, and the next reset cancels it.
        val scope = MainScope().also { adScope = it }
        return nativeAdRenderer(
            activity,
            bid.adm,
            scope,
            externalLinkHandler,
        ).also { nativeAdRenderer = it }.apply {
            bidTracking = bid.ext?.tracking
            // Only a bid with a burl gets BurlData, which pairs that URL with the bid price.
            burlData = bid.burl?.let {
                BurlData(
                    it,
                    bid.price,
                )
            }
            // Passes lambdas rather than values, so the listener always sees the current
            // bidTracking and burlData fields.
            adShowListener = createAdShowListener(
                null,
                appLifecycleTrackerService,
                customUserEventBuilderService,
                { bidTracking },
                { burlData },
            )
        }
    }

    private fun handleAssetClick(assetID: Int?) {
        // A missing renderer counts as a failed click. For example, handleIconClick before any
        // load gives false and fires no callbacks.
        val isSuccess = nativeAdRenderer?.handleClick(assetID) ?: false
        if (isSuccess) {
            interactionListener?.onGeneralClickHandled()
            adShowListener?.onAdClicked(createAdInfo(adUnitId))
        }
    }

    private fun releaseVideo() {
        // The view is released before its renderer is destroyed.
        videoView?.release()
        videoView = null
        vastRenderer?.destroy()
        vastRenderer = null
    }

    private fun handleVideoClick() {
        handleAssetClick(assetID = 3)
    }

    /**
     * Leaves interactionListener and mainScope alone, so the adapter can render again after a
     * reset.
     */
    private fun reset() {
        releaseVideo()
        adScope?.cancel()
        adScope = null
        nativeAdRenderer = null
        adShowListener = null
        bidTracking = null
        burlData = null
    }
}
