package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/** Fills the IAB VAST 4 macros in a VAST document's tracking URLs and sends them. */
internal class VastEventTracker(private val httpRequestClient: HttpRequestClient) {
    private val macros: Map<String, (VastError) -> String> = mapOf(
        "[ERRORCODE]" to { e -> e.code.toString() },
        "[TIMESTAMP]" to { _ -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date()).encodeUriComponent() },
        "[CACHEBUSTING]" to { _ -> Random.nextInt(10_000_000, 100_000_000).toString() },
        "[ADCATEGORIES]" to VastEventTrackerCreateMacrosClosure2,
        "[ADCOUNT]" to VastEventTrackerCreateMacrosClosure4,
        "[ADSERVINGID]" to VastEventTrackerCreateMacrosClosure6,
        "[BLOCKEDADCATEGORIES]" to VastEventTrackerCreateMacrosClosure7,
        "[SERVERSIDE]" to VastEventTrackerCreateMacrosClosure8,
        "[BREAKMAXADLENGTH]" to VastEventTrackerCreateMacrosClosure9,
        "[BREAKMAXADS]" to VastEventTrackerCreateMacrosClosure20,
        "[BREAKMAXDURATION]" to VastEventTrackerCreateMacrosClosure21,
        "[BREAKMINADLENGTH]" to VastEventTrackerCreateMacrosClosure24,
        "[EXTENSIONS]" to VastEventTrackerCreateMacrosClosure27,
        "[BREAKMINDURATION]" to VastEventTrackerCreateMacrosClosure28,
        "[MEDIAMIME]" to VastEventTrackerCreateMacrosClosure34,
        "[CONTENTID]" to VastEventTrackerCreateMacrosClosure35,
        "[LIMITADTRACKING]" to VastEventTrackerCreateMacrosClosure37,
        "[PLACEMENTTYPE]" to VastEventTrackerCreateMacrosClosure41,
        "[CONTENTURI]" to VastEventTrackerCreateMacrosClosure42,
        "[CLICKTYPE]" to VastEventTrackerCreateMacrosClosure43,
        "[ADPLAYHEAD]" to VastEventTrackerCreateMacrosClosure45,
        "[PODSEQUENCE]" to VastEventTrackerCreateMacrosClosure46,
        "[TRANSACTIONID]" to VastEventTrackerCreateMacrosClosure49,
    )

    /** Sends the Error URLs, their macros filled in for [error]. */
    fun trackError(errorUrls: List<String>, error: VastError) {
        errorUrls.forEach { url -> httpRequestClient.send(macros.entries.fold(url) { filled, (macro, value) -> filled.replace(macro, value(error)) }) }
    }
}
