// Stand-in for the SDK's VAST video renderer: no video is played here. It reads the VAST document the ad carries:
// a document that can't be read, or that has no media file in a supported container, fails to load, and for the
// latter its Error URLs are sent through the VAST event tracker.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad

import android.content.Context
import com.moloco.sdk.koin.components.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.tracking.VastEventTracker
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.helpers.DefaultHandler

class VastAdRenderer internal constructor(val vastAd: String, private val tracker: VastEventTracker) {
    var isLoaded = false
        private set

    fun load() {
        val document = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().apply { setErrorHandler(DefaultHandler()) }.parse(vastAd.byteInputStream()).documentElement
        } catch (e: Exception) {
            return
        }
        val supported = VideoPlayerSettings.supportedVideoContainers.split(',')
        isLoaded = document.elements("MediaFile").any { it.getAttribute("type") in supported }
        if (!isLoaded) tracker.trackError(document.elements("Error").map { it.textContent.trim() }, VastError.NO_SUPPORTED_MEDIA_FILE)
    }

    fun destroy() {
        isLoaded = false
    }

    private fun Element.elements(name: String): List<Element> =
        getElementsByTagName(name).let { nodes -> List(nodes.length) { nodes.item(it) as Element } }
}

fun createVastAdRenderer(
    ad: String,
    externalLinkHandler: ExternalLinkHandler,
    context: Context,
    customUserEventBuilderService: CoreService,
    mute: Boolean,
    overrideLinkHandling: Boolean,
    skipDelaySeconds: Int,
    companionSkipDelaySeconds: Int,
    decSkipDelaySeconds: Int,
    autoStoreOnSkip: Boolean,
    autoStoreOnComplete: Boolean,
): VastAdRenderer = VastAdRenderer(ad, VastEventTracker(ServiceLocator.component.getKoin().get()))
