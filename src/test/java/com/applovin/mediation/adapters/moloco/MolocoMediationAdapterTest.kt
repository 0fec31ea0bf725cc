/*
 * Exercises the adapter and the SDK through MaxHost and its local server. It covers errors before
 * and after initialization, loading and showing each format, a native ad's assets and trackers, an
 * unreadable VAST document, and the mode that bids with a server-issued token. NAME_ASCENDING
 * together with the a_ to e_ prefixes fixes the order in which the tests run.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.moloco.sdk.await
import com.moloco.sdk.internal.publisher.nativead.NativeVideoView
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.createVastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.server.MolocoServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MolocoMediationAdapterTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server, activity
     * and adapter.
     */
    private val max = MaxHost()

    /**
     * Loads a raw bid response into an interstitial made through Moloco and returns the failure's
     * error code. The SDK must be initialized, because createInterstitial returns null before
     * that. A successful load leaves error null, so await fails with no answer.
     */
    private fun loadError(bidResponse: String): Int? {
        var error: MolocoAdError.ErrorType? = null
        Moloco.createInterstitial(max.activity, "interstitial-unit")!!.load(bidResponse, object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {}

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                error = molocoAdError.errorType
            }
        })
        return await { error }.errorCode
    }

    @Test
    fun a_errorPathsBeforeAndAfterInitialization() {
        val interstitial = max.listener(MaxInterstitialAdapterListener::class.java)
        // Before initialization, the load fails with -5205 and Moloco offers no interstitial.
        max.adapter.loadInterstitialAd(max.parameters("interstitial-unit"), max.activity, interstitial)
        assertEquals(Moloco.createInterstitial(max.activity, "interstitial-unit"), null)
        // The server refuses the unknown app with HTTP 401, and the code shows in the failure
        // message.
        assertEquals("INITIALIZED_FAILURE Init refused: HTTP 401", max.initialize("unknown-app"))
        assertEquals("INITIALIZED_SUCCESS null", max.initialize(MolocoServer.APP_KEY))

        val banner = max.listener(MaxAdViewAdapterListener::class.java)
        // An unknown unit, a banner unit requested as NATIVE, and a native unit with template
        // large each fail to load with -5202.
        max.adapter.loadAdViewAd(max.parameters("unknown-unit"), MaxAdFormat.BANNER, max.activity, banner)
        max.adapter.loadAdViewAd(max.parameters("banner-unit"), MaxAdFormat.NATIVE, max.activity, banner)
        max.adapter.loadNativeAd(max.parameters("native-unit", "template" to "large"), max.activity,
            max.listener(MaxNativeAdAdapterListener::class.java))
        // Showing with nothing loaded fails with -4205.
        max.adapter.showInterstitialAd(max.parameters("interstitial-unit"), max.activity, interstitial)
        assertEquals(listOf("onInterstitialAdLoadFailed -5205", "onAdViewAdLoadFailed -5202", "onAdViewAdLoadFailed -5202",
            "onNativeAdLoadFailed -5202", "onInterstitialAdDisplayFailed -4205"), max.events)
        // MolocoPrivacy starts with all three fields null, so these values were set by the calls
        // above.
        assertEquals(MolocoPrivacy.PrivacySettings(hasGDPRConsent = true, isAgeRestrictedUser = false, isDoNotSell = true),
            MolocoPrivacy.privacySettings)

        // A response with an empty seatbid gives 2000, and one that isn't JSON gives 2004.
        assertEquals(2000, loadError("{\"seatbid\":[]}"))
        assertEquals(2004, loadError("not a bid response"))
    }

    @Test
    fun b_eachFormatLoadsAndShows() {
        max.initialize(MolocoServer.APP_KEY)
        // A LEADER-format banner loads, and its events run through hidden without a show call.
        max.adapter.loadAdViewAd(max.parameters("banner-unit"), MaxAdFormat.LEADER, max.activity, max.listener(MaxAdViewAdapterListener::class.java))
        assertEquals(listOf("onAdViewAdLoaded BannerImpl", "onAdViewAdDisplayed", "onAdViewAdClicked", "onAdViewAdHidden"),
            max.eventsUntil("onAdViewAdHidden"))
        // The billing request for the bid carries the price 1.25.
        await { max.server.requests.firstOrNull { it == "GET /v1/burl?price=1.25" } }

        val interstitial = max.listener(MaxInterstitialAdapterListener::class.java)
        max.adapter.loadInterstitialAd(max.parameters("interstitial-unit"), max.activity, interstitial)
        assertEquals(listOf("onInterstitialAdLoaded"), max.eventsUntil("onInterstitialAdLoaded"))
        max.adapter.showInterstitialAd(max.parameters("interstitial-unit"), max.activity, interstitial)
        // Checked without waiting, so these events are already recorded by the time
        // showInterstitialAd returns.
        assertEquals(listOf("onInterstitialAdDisplayed", "onInterstitialAdClicked", "onInterstitialAdHidden"), max.events)
        // eventsUntil wasn't used here, so the events are cleared by hand before the rewarded ad.
        max.events.clear()

        val rewarded = max.listener(MaxRewardedAdapterListener::class.java)
        val parameters = max.parameters("rewarded-unit", "amount" to 10, "currency" to "coins")
        max.adapter.loadRewardedAd(parameters, max.activity, rewarded)
        max.eventsUntil("onRewardedAdLoaded")
        max.adapter.showRewardedAd(parameters, max.activity, rewarded)
        // The reward carries the amount and currency from the parameters, 10 coins.
        assertEquals(listOf("onRewardedAdDisplayed", "onRewardedAdVideoStarted", "onRewardedAdVideoCompleted", "onUserRewarded 10 coins",
            "onRewardedAdClicked", "onRewardedAdHidden"), max.events)
    }

    @Test
    fun c_nativeAdCarriesItsAssetsAndTracksImpressionClickAndVideoError() {
        max.initialize(MolocoServer.APP_KEY)
        max.adapter.loadNativeAd(max.parameters("native-unit", "template" to "medium_template"), max.activity,
            max.listener(MaxNativeAdAdapterListener::class.java))
        assertEquals(listOf("onNativeAdLoaded MolocoMaxNativeAd"), max.eventsUntil("onNativeAdLoaded"))
        val ad = max.received.first() as MaxNativeAd
        // The icon's URI points at the local server.
        assertEquals(listOf("Jewels Atlantis", "Match jewels under the sea", "Install", "Moloco", 4.5, max.server.url() + "/v1/icon.png"),
            listOf(ad.title, ad.body, ad.callToAction, ad.advertiser, ad.starRating, ad.icon.uri.toString()))

        // The impression counts once MAX shows the ad in its view, not at load.
        val button = FrameLayout(max.activity)
        ad.prepareForInteraction(listOf(button), FrameLayout(max.activity))
        assertEquals(listOf("onNativeAdDisplayed"), max.eventsUntil("onNativeAdDisplayed"))
        await { max.server.requests.firstOrNull { it == "GET /v1/impression" } }
        // The click is reported to MAX, opens the ad's link in an ACTION_VIEW intent, and calls
        // the click tracker.
        button.performClick()
        assertEquals(listOf("onNativeAdClicked"), max.events)
        assertEquals(Intent.ACTION_VIEW to "https://play.example/jewels",
            shadowOf(max.activity.application).nextStartedActivity.let { it.action to it.dataString })
        await { max.server.requests.firstOrNull { it == "GET /v1/click" } }

        // The video's only media file is in a container the player can't play: its Error URL is sent with the macros filled.
        assertFalse((ad.mediaView as NativeVideoView).renderer.isLoaded)
        val error = await { max.server.requests.firstOrNull { it.startsWith("GET /v1/vast-error") } }
        // code 403 is NO_SUPPORTED_MEDIA_FILE. The timestamp must contain no leftover bracket,
        // mime must be the player's container list URI-encoded, and cb must have the eight digits
        // of the cache-busting range.
        assertTrue(error, Regex("GET /v1/vast-error\\?code=403&ts=\\d{4}-\\d\\d-\\d\\dT[^&\\[]+&mime=video%2Fmp4%2Cvideo%2F3gpp%2Cvideo%2Fwebm" +
            "&ext=AdVerifications&cb=\\d{8}").matches(error))
    }

    @Test
    fun d_unreadableVastDocumentFailsToLoad() {
        // The document stops after an unclosed Ad element, so it can't be read.
        val renderer = createVastAdRenderer("<VAST><Ad>", ExternalLinkHandler(max.activity), max.activity as Activity, CoreService(),
            false, false, 0, 0, 0, false, false)
        renderer.load()
        assertFalse(renderer.isLoaded)
    }

    @Test
    fun e_officialModeLoadsFromABidForTheTokenTheServerIssued() {
        // Set before MaxHost is built, and cleared at the end of this last test.
        System.setProperty("OFFICIAL_ADAPTER", "true")
        val official = MaxHost()
        official.initialize(MolocoServer.APP_KEY)
        official.adapter.loadAdViewAd(official.parameters("banner-unit"), MaxAdFormat.BANNER, official.activity,
            official.listener(MaxAdViewAdapterListener::class.java))
        assertEquals(listOf("onAdViewAdLoaded BannerImpl", "onAdViewAdDisplayed", "onAdViewAdClicked", "onAdViewAdHidden"),
            official.eventsUntil("onAdViewAdHidden"))
        // In the recorded line, the bid request's body follows "POST /v1/bid" and a space. Its
        // bid_token must be one the server issued.
        val bidRequest = JSONObject(official.server.requests.first { it.startsWith("POST /v1/bid ") }.substringAfter("/v1/bid "))
        assertEquals("MAX_OFFICIAL", bidRequest.getString("mediation_type"))
        assertTrue(official.server.tokens.contains(bidRequest.getString("bid_token")))
        System.clearProperty("OFFICIAL_ADAPTER")
    }
}
