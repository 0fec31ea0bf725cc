/*
 * Defines the SDK's public ad types: the load and show listeners, the banner view, the fullscreen
 * and native ads, and the ad info passed back in callbacks. Every ad is an AdLoad that takes an
 * OpenRTB bid response, and the rewarded show listener adds only reward events.
 */
package com.moloco.sdk.publisher

import android.content.Context
import android.view.View
import android.widget.FrameLayout

enum class AdFormatType {
    BANNER, INTERSTITIAL, REWARDED, NATIVE_SMALL_IMAGE, NATIVE_MEDIUM_IMAGE;

    /**
     * Lowercases, splits at underscores and capitalizes each word: NATIVE_SMALL_IMAGE gives Native
     * Small Image.
     */
    fun toTitlecase(): String = name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
}

data class MolocoAd(val networkName: String, val adUnitId: String)

/**
 * The network name is always Moloco.
 */
fun createAdInfo(adUnitId: String): MolocoAd = MolocoAd("Moloco", adUnitId)

interface AdLoad {
    val isLoaded: Boolean

    /** Loads the ad of an OpenRTB bid response. */
    fun load(bidResponseJson: String, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)

        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)

    fun onAdShowFailed(molocoAdError: MolocoAdError)

    fun onAdHidden(molocoAd: MolocoAd)

    fun onAdClicked(molocoAd: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

/**
 * FullscreenAdImpl fires these only for rewarded ads.
 */
interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onUserRewarded(molocoAd: MolocoAd)

    fun onRewardedVideoStarted(molocoAd: MolocoAd)

    fun onRewardedVideoCompleted(molocoAd: MolocoAd)
}

/** A banner view: it shows its ad once loaded. */
abstract class Banner(context: Context) : FrameLayout(context), AdLoad {
    /**
     * BannerImpl reads this when it shows itself after loading, so it must be set before load.
     */
    abstract var adShowListener: BannerAdShowListener?

    abstract fun destroy()
}

/** An interstitial or rewarded interstitial ad. */
interface FullscreenAd : AdLoad {
    fun show(showListener: RewardedInterstitialAdShowListener)

    fun destroy()
}

object NativeAdOrtbRequestRequirements {
    class Requirements
}

interface NativeAdForMediation : AdLoad {
    val nativeAdOrtbRequestRequirements: NativeAdOrtbRequestRequirements.Requirements
    var interactionListener: InteractionListener?
    val title: String?
    val description: String?
    val sponsorText: String?
    val callToActionText: String?
    val rating: Float?
    val iconUri: String?
    val mainImageUri: String?
    val video: View?

    /** Sets [interactionListener]; its parameter is untyped, as a typed one would clash with the property's setter. */
    fun setInteractionListener(listener: Any?) {
        // Anything that isn't an InteractionListener, null included, clears the listener.
        interactionListener = listener as? InteractionListener
    }

    fun handleImpression()

    fun handleGeneralAdClick()

    fun handleIconClick()

    fun handleMainImageClick()

    fun destroy()

    interface InteractionListener {
        fun onImpressionHandled()

        fun onGeneralClickHandled()
    }
}
