/*
 * Serves as the SDK's public entry point. initialize sets up the service locator, runs init on the
 * main scope and keeps an InitAdapter on success; getBidToken and the create functions depend on
 * that state. Ads are created only after a successful init and only for ad units listed in the
 * init response, and otherwise the create functions return null. Results reach the given listeners
 * on the main thread.
 */
package com.moloco.sdk.publisher

import android.app.Activity
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.InitAdapter
import com.moloco.sdk.internal.InitResult
import com.moloco.sdk.internal.publisher.BannerImpl
import com.moloco.sdk.internal.publisher.FullscreenAdImpl
import com.moloco.sdk.internal.publisher.nativead.NativeAdAdapter
import com.moloco.sdk.internal.services.bidtoken.BidTokenService
import com.moloco.sdk.koin.components.ServiceLocator
import com.moloco.sdk.koin.modules.apiUrl
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

enum class Initialization { SUCCESS, FAILURE }

class MolocoInitStatus(val initialization: Initialization, val description: String)

data class MediationInfo(val name: String)

fun interface MolocoInitializationListener {
    fun onMolocoInitializationStatus(initStatus: MolocoInitStatus)
}

fun interface MolocoBidTokenListener {
    fun onBidTokenResult(bidToken: String, errorType: MolocoAdError.ErrorType?)
}

object Moloco {
    private val scope = MainScope()
    /**
     * Kept from initialize for the bid token request; null until initialize is called.
     */
    private var mediationInfo: MediationInfo? = null
    internal var initAdapter: InitAdapter? = null
        private set

    fun initialize(initParams: MolocoInitParams, listener: MolocoInitializationListener) {
        // Only a finished successful init counts, so after a failure, or while the first init is
        // still running, another call runs init again.
        if (initAdapter != null) {
            listener.onMolocoInitializationStatus(MolocoInitStatus(Initialization.SUCCESS, "Already initialized"))
            return
        }
        // The locator is made once and kept across calls, failed ones included.
        if (!ServiceLocator.isInitialized()) ServiceLocator.component = ServiceLocator(initParams.appContext)
        val locator = ServiceLocator.component
        mediationInfo = initParams.mediationInfo
        scope.launch {
            // A null app key is sent as an empty string.
            val result = locator.getInitService().performInit(initParams.appKey ?: "")
            val status = when (result) {
                is InitResult.InitSuccess -> {
                    // Set before the listener is called, so ads can be created from within the
                    // success callback.
                    initAdapter = locator.resolveAdapter(result.value)
                    locator.getInitTracking().report(InitResult.InitSuccess(Unit), result.value.region)
                    MolocoInitStatus(Initialization.SUCCESS, "Initialized in region ${result.value.region}")
                }
                is InitResult.InitFailure -> {
                    // Without an init response the app's region is unknown: the failure goes to the default region.
                    locator.getInitTracking().report(result, SDKInitResponse.Region.US)
                    MolocoInitStatus(Initialization.FAILURE, result.description)
                }
            }
            listener.onMolocoInitializationStatus(status)
        }
    }

    fun getBidToken(listener: MolocoBidTokenListener) {
        if (!ServiceLocator.isInitialized()) {
            // Only the locator has to exist; the token can be fetched while init is still running
            // or after it failed.
            listener.onBidTokenResult("", MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT)
            return
        }
        val service = ServiceLocator.component.getKoin().get<BidTokenService> {
            // The factory gets these as its parameters, giving a new service for this call.
            parametersOf(mediationInfo ?: MediationInfo(""), apiUrl("https://sdk-api.example/v1/bidtoken"))
        }
        scope.launch {
            val (token, error) = service.getBidToken()
            listener.onBidTokenResult(token, error)
        }
    }

    /** Each ad is made only once the SDK is initialized, and only for an ad unit the app has; else null. */
    private fun <T> createAd(adUnitId: String, create: () -> T): T? = if (initAdapter?.isAdUnitValid(adUnitId) == true) create() else null

    fun createBanner(activity: Activity, adUnitId: String): Banner? = createAd(adUnitId) { BannerImpl(activity, adUnitId) }

    /**
     * Same as createBanner.
     */
    fun createBannerTablet(activity: Activity, adUnitId: String): Banner? = createBanner(activity, adUnitId)

    fun createInterstitial(activity: Activity, adUnitId: String): FullscreenAd? =
        createAd(adUnitId) { FullscreenAdImpl(activity, adUnitId, rewarded = false) }

    fun createRewardedInterstitial(activity: Activity, adUnitId: String): FullscreenAd? =
        createAd(adUnitId) { FullscreenAdImpl(activity, adUnitId, rewarded = true) }

    /**
     * The locator is read only for a valid ad unit, and by then a successful init has made it.
     */
    fun createNativeAd(activity: Activity, adUnitId: String): NativeAdForMediation? = createAd(adUnitId) {
        val locator = ServiceLocator.component
        NativeAdAdapter(
            activity, locator.getDeviceInfo(), locator.getCoreService(), locator.getNetworkService(), adUnitId,
            ExternalLinkHandler(activity), NativeAdOrtbRequestRequirements.Requirements(),
        )
    }
}
