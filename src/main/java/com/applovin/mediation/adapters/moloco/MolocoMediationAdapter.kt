/*
 * Bridges the AppLovin MAX adapter interfaces to the Moloco SDK for banner, native, interstitial
 * and rewarded ads. A load call first checks a process-wide init flag that initialize sets. It
 * then pushes privacy flags to MolocoPrivacy and creates a Moloco ad object for the placement.
 * That ad goes to one of three Moloco helper adapters, either directly or, in official mode, after
 * a bid token has been fetched. Moloco callbacks come back through listener objects built here,
 * which turn Moloco events and error types into MAX listener calls and MaxAdapterError values. The
 * fullscreen show methods pass only a format type to the same fullscreenAdAdapter that the load
 * methods handed the ad to.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.MediationType
import com.moloco.sdk.adapter.applovin.ApplovinBannerAdAdapter
import com.moloco.sdk.adapter.applovin.ApplovinFullscreenAdAdapter
import com.moloco.sdk.adapter.applovin.ApplovinNativeAdAdapter
import com.moloco.sdk.adapter.applovin.Version
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance serves all four formats: the three helper adapters belong to the instance, while
 * the init flag lives in the companion and so is shared by every instance in the process.
 */
class MolocoMediationAdapter(applovinSdk: AppLovinSdk) :
    MediationAdapterBase(applovinSdk),
    MaxAdViewAdapter,
    MaxInterstitialAdapter,
    MaxRewardedAdapter,
    MaxNativeAdAdapter {

    /**
     * The one logger shared by all three helper adapters and by every listener built in this
     * class.
     */
    private val logger = AdapterLogger(TAG, false)
    /**
     * True only when the system property OFFICIAL_ADAPTER equals "true" in any letter case; an
     * unset property or any other value gives false. This flag decides the display manager name,
     * the privacy source, the MediationInfo sent at init, and whether loads fetch a bid token
     * first.
     */
    private val officialMode = System.getProperty("OFFICIAL_ADAPTER", "false").toBoolean()
    /**
     * Official mode reports "applovin_mediation" to the helper adapters; otherwise the companion
     * DISPLAY_MANAGER constant is used.
     */
    private val displayManager = if (officialMode) "applovin_mediation" else DISPLAY_MANAGER

    /**
     * Each helper gets the same logger, the AppLovin user identifier read once at construction,
     * the display manager name and the companion SDK_VERSION.
     */
    private val bannerAdAdapter = ApplovinBannerAdAdapter(
        logger = logger,
        customUserId = applovinSdk.userIdentifier,
        mediationSdkString = displayManager,
        mediationSdkVersion = SDK_VERSION
    )
    /**
     * Native helper; loadNativeAd hands it the created native ad together with a load listener,
     * and no separate show listener.
     */
    private val nativeAdAdapter = ApplovinNativeAdAdapter(
        logger = logger,
        customUserId = applovinSdk.userIdentifier,
        mediationSdkString = displayManager,
        mediationSdkVersion = SDK_VERSION
    )
    /**
     * A single fullscreen helper is used for both interstitial and rewarded ads, for loading as
     * well as showing, so both formats go through this one instance.
     */
    private val fullscreenAdAdapter = ApplovinFullscreenAdAdapter(
        logger = logger,
        customUserId = applovinSdk.userIdentifier,
        mediationSdkString = displayManager,
        mediationSdkVersion = SDK_VERSION
    )

    /**
     * Reports INITIALIZED_SUCCESS at once if the shared flag is already set. Otherwise it starts
     * Moloco initialization with the app_id server parameter and reports the result from its
     * callback. The flag is set only on success, so after a failure a later call starts
     * initialization again.
     */
    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        logger.d { "Initializing adapter, isOfficial: $officialMode" }

        // Both the fresh-init path and the already-initialized path use this, so they report
        // success the same way, with a null message.
        val notifySdkIsInitialized: () -> Unit = {
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
        }

        if (isMolocoSdkInitialized.get().not()) {
            val serverParameters = parameters.serverParameters
            logger.d { "Initialization start, server params: $serverParameters" }

            // When app_id is absent, null is passed on to MolocoInitParams.
            val appId = serverParameters.getString("app_id", null)
            // Only official mode tags initialization with MediationInfo("MAX"); custom mode passes
            // null.
            val mediationInfo = if (officialMode) MediationInfo("MAX") else null

            Moloco.initialize(MolocoInitParams(activity, appId, mediationInfo)) { initStatus ->
                val description = initStatus.description
                if (initStatus.initialization == Initialization.SUCCESS) {
                    logger.d { "Initialization success. $description" }
                    // The flag is set before MAX is notified, so any load that MAX issues after
                    // this success callback passes its isMolocoSdkInitialized check.
                    isMolocoSdkInitialized.set(true)
                } else {
                    logger.d { "Initialization failed. $description" }
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                        description
                    )
                    // Leaves the callback lambda so the success notification below is not also
                    // sent after a failure.
                    return@initialize
                }

                notifySdkIsInitialized()
            }
        } else {
            notifySdkIsInitialized()
        }
    }

    /**
     * Destroys all three helper adapters unconditionally, whether or not each was used for a load.
     */
    override fun onDestroy() {
        bannerAdAdapter.destroy()
        nativeAdAdapter.destroy()
        fullscreenAdAdapter.destroy()
    }

    /**
     * In official mode the flags come from AppLovinPrivacySettings for the activity; otherwise
     * they come from this request's response parameters. The general user-consent flag is what
     * feeds hasGDPRConsent. Every load calls this after its init check, so the Moloco privacy
     * state follows the most recent request.
     */
    private fun setPrivacy(parameters: MaxAdapterResponseParameters, activity: Activity) {
        val isUserConsent = if (officialMode) AppLovinPrivacySettings.hasUserConsent(activity) else parameters.hasUserConsent()
        val isAgeRestrictedUser = if (officialMode) AppLovinPrivacySettings.isAgeRestrictedUser(activity) else parameters.isAgeRestrictedUser()
        val isDoNotSell = if (officialMode) AppLovinPrivacySettings.isDoNotSell(activity) else parameters.isDoNotSell()

        logger.d { "[AppLovinAdapter] Setting privacy settings: isUserConsent: $isUserConsent, isAgeRestrictedUser: $isAgeRestrictedUser, isDoNotSell: $isDoNotSell" }
        MolocoPrivacy.setPrivacy(
            MolocoPrivacy.PrivacySettings(
                hasGDPRConsent = isUserConsent,
                isAgeRestrictedUser = isAgeRestrictedUser,
                isDoNotSell = isDoNotSell
            )
        )
    }

    // Banner
    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        // Fails fast before privacy is set or any ad is created when initialize has not yet
        // succeeded; the Moloco error type is converted through toMaxErrorCode.
        if (isMolocoSdkInitialized.get().not()) {
            listener.onAdViewAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }

        setPrivacy(parameters, activity)

        val bannerFormatType = AdFormatType.BANNER

        val placementId = parameters.thirdPartyAdPlacementId
        // LEADER maps to the tablet banner and BANNER to the phone banner. Any other format, such
        // as MREC, yields null and is rejected below as an invalid configuration.
        val bannerAd = when (adFormat) {
            MaxAdFormat.LEADER -> Moloco.createBannerTablet(activity, placementId)
            MaxAdFormat.BANNER -> Moloco.createBanner(activity, placementId)
            else -> null
        }

        // Both listeners are built before the null check. The load listener captures bannerAd so
        // that the same view object is later passed to onAdViewAdLoaded.
        val bannerAdLoadListener = createAdViewAdLoadListener(bannerFormatType, listener, bannerAd)
        val bannerAdShowListener = createAdViewAdShowListener(bannerFormatType, listener)

        when {
            // Check if the ad could be created
            bannerAd == null -> {
                listener.onAdViewAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
            }

            // Load bannerAd
            officialMode -> {
                // Load bidToken
                logger.d { "${bannerFormatType.toTitlecase()} Official adapter, loading bidToken" }
                // In official mode a bid token is fetched first. An error fails the load with that
                // error converted through toMaxErrorCode. A token is passed on as
                // externalBidResponse together with MediationType.MAX_OFFICIAL.
                Moloco.getBidToken { bidToken, error ->
                    logger.d { "${bannerFormatType.toTitlecase()} Fetched bidToken with error: $error" }

                    // Check if bidToken was loaded successfully
                    if (error != null) {
                        listener.onAdViewAdLoadFailed(error.toMaxErrorCode())
                    } else {
                        // Load with bidToken
                        bannerAdAdapter.loadAndShow(
                            placementId = placementId,
                            adFormatType = bannerFormatType,
                            bannerAd = bannerAd,
                            activity = activity,

                            bannerAdLoadListener = bannerAdLoadListener,
                            bannerAdShowListener = bannerAdShowListener,

                            mediationType = MediationType.MAX_OFFICIAL,
                            externalBidResponse = bidToken
                        )
                    }
                }
            }

            else -> {
                // Load bannerAd
                bannerAdAdapter.loadAndShow(
                    placementId = placementId,
                    adFormatType = bannerFormatType,
                    bannerAd = bannerAd,
                    activity = activity,

                    bannerAdLoadListener = bannerAdLoadListener,
                    bannerAdShowListener = bannerAdShowListener,

                    mediationType = MediationType.CUSTOM
                )
            }
        }
    }

    /**
     * Reports banner load results. On success MAX receives the Banner created in loadAdViewAd; the
     * MolocoAd given to the callback is ignored.
     */
    private fun createAdViewAdLoadListener(
        adFormatType: AdFormatType,
        listener: MaxAdViewAdapterListener,
        bannerAd: Banner?
    ): AdLoad.Listener {
        return object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} successfully loaded" }
                listener.onAdViewAdLoaded(bannerAd)
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                logger.d { "${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError" }
                listener.onAdViewAdLoadFailed(molocoAdError.errorType.toMaxErrorCode())
            }
        }
    }

    /**
     * Maps the four Moloco banner show events one-to-one onto MAX ad view callbacks; each log line
     * carries only the format name.
     */
    private fun createAdViewAdShowListener(
        adFormatType: AdFormatType,
        listener: MaxAdViewAdapterListener
    ): BannerAdShowListener {
        return object : BannerAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                listener.onAdViewAdDisplayed()
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                logger.d { "${adFormatType.toTitlecase()} " }
                // Show failures keep the Moloco error type by converting it, unlike the fullscreen
                // show listener, which always reports AD_DISPLAY_FAILED.
                listener.onAdViewAdDisplayFailed(molocoAdError.errorType.toMaxErrorCode())
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                listener.onAdViewAdHidden()
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                listener.onAdViewAdClicked()
            }
        }
    }

    // Native

    override fun loadNativeAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxNativeAdAdapterListener
    ) {
        if (isMolocoSdkInitialized.get().not()) {
            listener.onNativeAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }

        // A missing template key yields an empty string, which matches neither branch below and so
        // fails the load.
        val template = BundleUtils.getString("template", "", parameters.serverParameters)
        // Matching is a case-insensitive substring test with small checked first. For example,
        // "SMALL_TEMPLATE_1" gives SMALL, "medium_template" gives MEDIUM, and a name containing
        // both words gives SMALL.
        val nativeAdTemplate = when {
            template.contains("small", ignoreCase = true) -> {
                NativeAdTemplate.SMALL
            }

            template.contains("medium", ignoreCase = true) -> {
                NativeAdTemplate.MEDIUM
            }

            else -> {
                logger.d { "Native ad invalid template $template" }
                listener.onNativeAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
                // Returns from loadNativeAd itself, before privacy is set or any ad is created.
                return
            }
        }

        // Privacy is applied only once the template has been accepted.
        setPrivacy(parameters, activity)

        // The else branch can only be MEDIUM here, because invalid templates have already returned
        // above.
        val nativeAdAdapterFormat = when (nativeAdTemplate) {
            NativeAdTemplate.SMALL -> AdFormatType.NATIVE_SMALL_IMAGE
            else -> AdFormatType.NATIVE_MEDIUM_IMAGE // NativeAdTemplate.MEDIUM
        }

        val placementId = parameters.thirdPartyAdPlacementId
        // The load listener captures this same nativeAd instance and reads its assets once loading
        // succeeds.
        val nativeAd: NativeAdForMediation? = Moloco.createNativeAd(activity, placementId)
        val nativeAdLoadListener =
            createNativeAdLoadListener(activity, nativeAdAdapterFormat, listener, nativeAdTemplate, nativeAd)
        when {
            // Check if the ad could be created
            nativeAd == null -> {
                listener.onNativeAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
            }

            // Load nativeAd
            officialMode -> {
                // Load bidToken
                Moloco.getBidToken { bidToken, error ->
                    // Check if bidToken was loaded successfully
                    if (error != null) {
                        // Unlike the banner and rewarded paths, the bid token result is logged
                        // here only when it failed.
                        logger.d { "${nativeAdAdapterFormat.toTitlecase()} Fetched bidToken with error: $error" }
                        listener.onNativeAdLoadFailed(error.toMaxErrorCode())
                    } else {
                        // Load with bidToken
                        nativeAdAdapter.loadAndShow(
                            placementId = placementId,
                            adFormatType = nativeAdAdapterFormat,
                            nativeAd = nativeAd,
                            activity = activity,

                            nativeAdLoadListener = nativeAdLoadListener,

                            mediationType = MediationType.MAX_OFFICIAL,
                            externalBidResponse = bidToken
                        )
                    }
                }
            }

            else -> {
                // Load nativeAd
                nativeAdAdapter.loadAndShow(
                    placementId = placementId,
                    adFormatType = nativeAdAdapterFormat,
                    nativeAd = nativeAd,
                    activity = activity,

                    nativeAdLoadListener = nativeAdLoadListener,

                    mediationType = MediationType.CUSTOM
                )
            }
        }
    }

    /**
     * On success, builds a MaxNativeAd from the Moloco native ad's assets and wraps it in
     * MolocoMaxNativeAd, which routes impressions and clicks back to the MAX listener. The loaded
     * ad is delivered with null extra info.
     */
    private fun createNativeAdLoadListener(
        activity: Activity,
        adFormatType: AdFormatType,
        listener: MaxNativeAdAdapterListener, // aka. applovin's listener
        template: NativeAdTemplate,
        nativeAd: NativeAdForMediation?
    ): AdLoad.Listener {
        return object : AdLoad.Listener {

            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} successfully loaded" }

                // Assets are read only after load success, so the builder copies whatever nativeAd
                // holds at that point.
                val builder = prepareMaxNativeAdBuilder(nativeAd, activity, template)

                val finalMaxNativeAd = MolocoMaxNativeAd(nativeAd, builder, listener)
                listener.onNativeAdLoaded(finalMaxNativeAd, null)
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                logger.d { "${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError" }
                listener.onNativeAdLoadFailed(molocoAdError.errorType.toMaxErrorCode())
            }
        }
    }

    /**
     * Copies each text asset that is present into the builder and skips absent ones, so a null
     * nativeAd gives a builder with only the NATIVE format set. Icon and media failures are caught
     * and logged, so one bad asset does not stop the builder from being returned.
     */
    private fun prepareMaxNativeAdBuilder(
        nativeAd: NativeAdForMediation?,
        activity: Activity,
        template: NativeAdTemplate
    ) = MaxNativeAd.Builder().apply {
        setAdFormat(MaxAdFormat.NATIVE)

        nativeAd?.title?.let { setTitle(it) }
        nativeAd?.sponsorText?.let { setAdvertiser(it) }
        nativeAd?.description?.let { setBody(it) }
        nativeAd?.callToActionText?.let { setCallToAction(it) }
        // A URI that throws while being parsed leaves the icon unset and is only logged.
        nativeAd?.iconUri?.let {
            try {
                setIcon(MaxNativeAd.MaxNativeAdImage(Uri.parse(it)))
            } catch (e: Exception) {
                MolocoLogger.error(TAG, "PrepareMaxNativeAdBuilder failed to setMediaView on applovin adapter with exception", e)
            }
        }

        // SetMediaView - custom media view set. If it doesn't exist, fall back to image view
        try {
            // Prefers the Moloco video view. Without it, an ImageView is built from the main image
            // for MEDIUM and from the icon for SMALL. If that URI is also null, mediaView is null
            // and setMediaView receives null.
            val mediaView = nativeAd?.video ?: imageViewFrom(
                activity = activity,
                imageUri = (if (template == NativeAdTemplate.MEDIUM) nativeAd?.mainImageUri else nativeAd?.iconUri),
                onClick = { nativeAd?.handleGeneralAdClick() }
            )
            // The tag is set whether the view is the video or the fallback image; the safe call
            // skips it when mediaView is null.
            mediaView?.tag = MEDIA_VIEW_TAG
            setMediaView(mediaView)
        } catch (e: Exception) {
            MolocoLogger.error(msg = e.toString())
        }

        // The rating is widened to Double for MAX's star rating.
        nativeAd?.rating?.let { setStarRating(it.toDouble()) }
    }

    /**
     * Returns null for a null URI or when building the view throws. A click on the image calls
     * onClick, which the caller uses to report a general ad click to Moloco.
     */
    private fun imageViewFrom(
        activity: Activity,
        imageUri: String?,
        onClick: () -> Unit
    ): View? = try {
        imageUri?.let {
            ImageView(activity).apply {
                setImageURI(Uri.parse(it))
                // adjustViewBounds together with FIT_CENTER keeps the image's aspect ratio inside
                // the view.
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener { onClick() }
            }
        }
    } catch (e: Exception) {
        MolocoLogger.error(TAG, "ImageView parsing failed in function imageViewFrom on applovin adapter with exception", e)
        null
    }

    /**
     * A MaxNativeAd built from the prepared builder that also registers itself as the Moloco
     * interaction listener. Moloco's impression and click notifications are therefore forwarded to
     * the MAX listener with null extra info.
     */
    private class MolocoMaxNativeAd(
        private val molocoNativeAd: NativeAdForMediation?,
        molocoToMaxNativeAdBuilder: MaxNativeAd.Builder,
        private val maxListener: MaxNativeAdAdapterListener // aka. applovin's listener
    ) : MaxNativeAd(molocoToMaxNativeAdBuilder), NativeAdForMediation.InteractionListener {

        init {
            // Registered in init so that events from the Moloco ad reach this object as soon as it
            // exists; with a null ad nothing is registered and nothing is forwarded.
            molocoNativeAd?.setInteractionListener(listener = this)
        }

        override fun onImpressionHandled() {
            maxListener.onNativeAdDisplayed(null)
        }

        override fun onGeneralClickHandled() {
            maxListener.onNativeAdClicked(null)
        }

        /**
         * MAX passes in the views it wants clickable. Each non-null view reports a general click
         * to Moloco, and the impression is reported to Moloco at this point. The method returns
         * true even when molocoNativeAd is null.
         */
        override fun prepareForInteraction(
            clickableViews: List<View?>,
            container: ViewGroup
        ): Boolean {
            clickableViews.forEach { clickableView ->
                clickableView?.setOnClickListener { _ ->
                    molocoNativeAd?.handleGeneralAdClick()
                }
            }
            molocoNativeAd?.handleImpression()
            return true
        }
    }

    // Fullscreen
    // Interstitial
    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        if (isMolocoSdkInitialized.get().not()) {
            listener.onInterstitialAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }

        setPrivacy(parameters, activity)

        val interstitialFormatType = AdFormatType.INTERSTITIAL

        val placementId = parameters.thirdPartyAdPlacementId
        // A new ad is created on every load; a null result is reported as
        // SDK_INVALID_CONFIGURATION.
        val interstitialAd = Moloco.createInterstitial(activity, placementId)
        // The same load listener factory serves rewarded ads; it dispatches on the listener's
        // runtime type.
        val interstitialLoadListener =
            createFullscreenAdLoadListener(interstitialFormatType, listener)
        when {
            // Check if the ad could be created
            interstitialAd == null -> {
                listener.onInterstitialAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
            }

            // Load interstitialAd
            officialMode -> {
                // Load bidToken
                Moloco.getBidToken { bidToken, error ->
                    // Check if bidToken was loaded successfully
                    if (error != null) {
                        // On this path the bid token result is not logged before the load fails.
                        listener.onInterstitialAdLoadFailed(error.toMaxErrorCode())
                    } else {
                        // Load with bidToken
                        fullscreenAdAdapter.load(
                            placementId = placementId,
                            adFormatType = interstitialFormatType,
                            activity = activity,
                            fullscreenAd = interstitialAd,

                            fullscreenAdLoadListener = interstitialLoadListener,

                            mediationType = MediationType.MAX_OFFICIAL,
                            externalBidResponse = bidToken
                        )
                    }
                }
            }

            // Load interstitialAd
            else -> {
                // Custom mode loads without a bid token, using MediationType.CUSTOM.
                fullscreenAdAdapter.load(
                    placementId = placementId,
                    adFormatType = interstitialFormatType,
                    activity = activity,
                    fullscreenAd = interstitialAd,

                    fullscreenAdLoadListener = interstitialLoadListener,

                    mediationType = MediationType.CUSTOM
                )
            }
        }
    }

    /**
     * Uses neither parameters nor activity. The call names only the format type, so which ad is
     * shown is decided inside fullscreenAdAdapter from its earlier load.
     */
    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        val interstitialFormatType = AdFormatType.INTERSTITIAL
        fullscreenAdAdapter.show(interstitialFormatType, createFullscreenAdShowListener(interstitialFormatType, listener))
    }

    // Rewarded
    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        if (isMolocoSdkInitialized.get().not()) {
            listener.onRewardedAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }

        setPrivacy(parameters, activity)

        val rewardedFormatType = AdFormatType.REWARDED

        val placementId = parameters.thirdPartyAdPlacementId
        // Rewarded loads use Moloco's rewarded interstitial ad object.
        val rewardedAd = Moloco.createRewardedInterstitial(activity, placementId)
        val rewardedAdLoadListener = createFullscreenAdLoadListener(rewardedFormatType, listener)
        when {
            // Check if the ad could be created
            rewardedAd == null -> {
                listener.onRewardedAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
            }

            // Load rewardedAd
            officialMode -> {
                // Load bidToken
                Moloco.getBidToken { bidToken, error ->
                    logger.d { "${rewardedFormatType.toTitlecase()} Fetched bidToken with error: $error" }

                    // Check if bidToken was loaded successfully
                    if (error != null) {
                        listener.onRewardedAdLoadFailed(error.toMaxErrorCode())
                    } else {
                        // Load with bidToken
                        fullscreenAdAdapter.load(
                            placementId = placementId,
                            adFormatType = rewardedFormatType,
                            activity = activity,
                            fullscreenAd = rewardedAd,

                            fullscreenAdLoadListener = rewardedAdLoadListener,

                            mediationType = MediationType.MAX_OFFICIAL,
                            externalBidResponse = bidToken
                        )
                    }
                }
            }

            // Load rewardedAd
            else -> {
                fullscreenAdAdapter.load(
                    placementId = placementId,
                    adFormatType = rewardedFormatType,
                    activity = activity,
                    fullscreenAd = rewardedAd,

                    fullscreenAdLoadListener = rewardedAdLoadListener,

                    mediationType = MediationType.CUSTOM
                )
            }
        }
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        val rewardedFormatType = AdFormatType.REWARDED

        // Runs before reward is read on the next line, so the reward captured by the show listener
        // reflects these parameters.
        configureReward(parameters)
        fullscreenAdAdapter.show(rewardedFormatType, createFullscreenAdShowListener(rewardedFormatType, listener, reward))
    }

    /**
     * A fixed literal, separate from Version.applovinSdkVersion, which is what the helper adapters
     * are given.
     */
    override fun getAdapterVersion(): String {
        return "2.0.0.0"
    }

    override fun getSdkVersion(): String {
        return "2.0.0"
    }

    // Common listeners
    private fun createFullscreenAdLoadListener(
        adFormatType: AdFormatType,
        listener: MaxAdapterListener
    ): AdLoad.Listener {
        // One listener type serves both fullscreen formats. Each callback dispatches on the MAX
        // listener's runtime type, and any other type is logged remotely as an unexpected listener
        // and not notified.
        return object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} successfully loaded" }
                when (listener) {
                    is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoaded()
                    is MaxRewardedAdapterListener -> listener.onRewardedAdLoaded()
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                logger.d { "${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError" }
                when (listener) {
                    is MaxInterstitialAdapterListener ->
                        listener.onInterstitialAdLoadFailed(molocoAdError.errorType.toMaxErrorCode())

                    is MaxRewardedAdapterListener ->
                        listener.onRewardedAdLoadFailed(molocoAdError.errorType.toMaxErrorCode())

                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            private fun logError(throwable: Throwable) {
                MolocoLogger.error(TAG, "Unknown Fullscreen ad listener type.", throwable, includeRemote = true)
            }
        }
    }

    /**
     * reward defaults to null, and only showRewardedAd passes one; onUserRewarded hands it to MAX
     * unchanged. Show failures always become AD_DISPLAY_FAILED, whatever the Moloco error was. The
     * three reward-only events log an unexpected listener when given an interstitial listener.
     */
    private fun createFullscreenAdShowListener(
        adFormatType: AdFormatType,
        listener: MaxAdapterListener,
        reward: MaxReward? = null
    ): RewardedInterstitialAdShowListener {
        return object : RewardedInterstitialAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxInterstitialAdapterListener -> listener.onInterstitialAdDisplayed()
                    is MaxRewardedAdapterListener -> listener.onRewardedAdDisplayed()
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxInterstitialAdapterListener -> listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
                    is MaxRewardedAdapterListener -> listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxInterstitialAdapterListener -> listener.onInterstitialAdHidden()
                    is MaxRewardedAdapterListener -> listener.onRewardedAdHidden()
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxInterstitialAdapterListener -> listener.onInterstitialAdClicked()
                    is MaxRewardedAdapterListener -> listener.onRewardedAdClicked()
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onUserRewarded(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxRewardedAdapterListener -> listener.onUserRewarded(reward)
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxRewardedAdapterListener -> listener.onRewardedAdVideoStarted()
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
                logger.d { "${adFormatType.toTitlecase()} " }
                when (listener) {
                    is MaxRewardedAdapterListener -> listener.onRewardedAdVideoCompleted()
                    else -> {
                        logError(UnexpectedListenerThrowable(listener))
                    }
                }
            }

            private fun logError(throwable: Throwable) {
                MolocoLogger.error(TAG, "Unknown Fullscreen ad listener type.", throwable, includeRemote = true)
            }
        }
    }

    /**
     * These are the only two values that template parsing in loadNativeAd can produce.
     */
    private enum class NativeAdTemplate {
        SMALL,
        MEDIUM
    }

    /**
     * Companion state is per process: isMolocoSdkInitialized is shared by every adapter instance
     * and is never cleared in this class.
     */
    companion object {
        const val TAG = "ApplovinAdapter"
        private const val DISPLAY_MANAGER = "MOLOCO_SDK_MAX"
        /**
         * Read once, when the companion is initialized.
         */
        private val SDK_VERSION = Version.applovinSdkVersion
        private val isMolocoSdkInitialized = AtomicBoolean(false)
        const val MEDIA_VIEW_TAG = "native_ad_media_view"

        /**
         * Named like a constructor, but it returns a plain Throwable whose message embeds the
         * listener's toString.
         */
        private fun UnexpectedListenerThrowable(listener: Any?): Throwable =
            Throwable("Unexpected listener type: $listener")

        /**
         * Maps the error type's numeric code to a MAX error, then builds a new MaxAdapterError
         * that carries MAX's code and message plus the Moloco code and description. For example,
         * code 2003 yields TIMEOUT's code and message alongside 2003 and its description. Codes
         * not listed fall to UNSPECIFIED.
         */
        private fun MolocoAdError.ErrorType.toMaxErrorCode(): MaxAdapterError {
            val adapterError = when (errorCode) {
                // Invalid Configuration
                1002,
                4000,
                -> MaxAdapterError.INVALID_CONFIGURATION

                // SDK Not Initialized
                2001 -> MaxAdapterError.NOT_INITIALIZED

                // No Fill
                2000 -> MaxAdapterError.NO_FILL

                // Ad Load Error
                2003 -> MaxAdapterError.TIMEOUT
                2004 -> MaxAdapterError.INVALID_LOAD_STATE
                2005 -> MaxAdapterError.SERVER_ERROR

                // Ad Show Error
                3000,
                3003,
                -> MaxAdapterError.AD_DISPLAY_FAILED
                3001 -> MaxAdapterError.AD_NOT_READY
                3002 -> MaxAdapterError.BAD_REQUEST
                3004 -> MaxAdapterError.WEBVIEW_ERROR

                // Unspecified Error
                else -> MaxAdapterError.UNSPECIFIED
            }
            // A new instance is built, rather than the shared constant being returned, so the
            // Moloco code and description travel with the error.
            return MaxAdapterError(
                adapterError.getErrorCode(),
                adapterError.getErrorMessage(),
                errorCode,
                description
            )
        }
    }
}
