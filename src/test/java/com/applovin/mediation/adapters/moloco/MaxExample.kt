/*
 * Runs one adapter session end to end. It initializes with the server's app key, then loads and
 * shows a banner, an interstitial, a rewarded ad and a native ad in that order, printing each
 * step's listener events. Every step waits in eventsUntil, which clears the recorded events, so
 * each printed list holds only that step's events. The main function runs it as a program through
 * JUnitCore.
 */
package com.applovin.mediation.adapters.moloco

import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.moloco.server.MolocoServer
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The adapter's start: does MAX's part with the stand-in server, and prints what the MAX listeners receive. */
@RunWith(RobolectricTestRunner::class)
class MaxExample {
    @Test
    fun run() {
        val max = MaxHost()
        println("initialize: " + max.initialize(MolocoServer.APP_KEY))
        max.adapter.loadAdViewAd(max.parameters("banner-unit"), MaxAdFormat.BANNER, max.activity, max.listener(MaxAdViewAdapterListener::class.java))
        // The banner gets no show call; its events run up to onAdViewAdHidden on their own.
        println("banner: " + max.eventsUntil("onAdViewAdHidden"))
        val interstitial = max.listener(MaxInterstitialAdapterListener::class.java)
        max.adapter.loadInterstitialAd(max.parameters("interstitial-unit"), max.activity, interstitial)
        // Showing needs a loaded ad, so the load event is awaited first.
        val loaded = max.eventsUntil("onInterstitialAdLoaded")
        max.adapter.showInterstitialAd(max.parameters("interstitial-unit"), max.activity, interstitial)
        println("interstitial: " + loaded + max.eventsUntil("onInterstitialAdHidden"))
        val rewarded = max.listener(MaxRewardedAdapterListener::class.java)
        // amount is stored with putInt and currency as a string.
        val parameters = max.parameters("rewarded-unit", "amount" to 10, "currency" to "coins")
        max.adapter.loadRewardedAd(parameters, max.activity, rewarded)
        val rewardedLoaded = max.eventsUntil("onRewardedAdLoaded")
        max.adapter.showRewardedAd(parameters, max.activity, rewarded)
        println("rewarded: " + rewardedLoaded + max.eventsUntil("onRewardedAdHidden"))
        max.adapter.loadNativeAd(max.parameters("native-unit", "template" to "medium_template"), max.activity,
            max.listener(MaxNativeAdAdapterListener::class.java))
        val nativeLoaded = max.eventsUntil("onNativeAdLoaded")
        // The listener records the first argument of each call, which for onNativeAdLoaded is the
        // ad itself.
        val ad = max.received.last { it is MaxNativeAd } as MaxNativeAd
        // Placing the ad in a view, here with no clickable views, is what brings
        // onNativeAdDisplayed.
        ad.prepareForInteraction(listOf(), FrameLayout(max.activity))
        println("native: " + nativeLoaded + max.eventsUntil("onNativeAdDisplayed"))
        println("native assets: ${ad.title} | ${ad.body} | ${ad.callToAction} | ${ad.advertiser} | ${ad.starRating} | ${ad.icon.uri}")
        max.adapter.onDestroy()
        max.server.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Failures are collected rather than thrown, so their traces can be printed before
            // exiting.
            val result = JUnitCore.runClasses(MaxExample::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Robolectric's main looper thread would keep the program up once the example has ended.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
