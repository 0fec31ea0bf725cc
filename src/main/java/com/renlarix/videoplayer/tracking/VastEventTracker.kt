/*
 * Fills the IAB VAST 4 macros in a VAST document's Error URLs for one VastError, then sends each
 * filled URL through the HTTP request client. Each map entry turns the error into a replacement
 * string, and trackError applies every entry to each URL in turn.
 */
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
    /**
     * Values are computed anew for each URL. [TIMESTAMP] is the current time in ISO 8601 with
     * milliseconds and offset, URI-encoded so its colons become %3A. [CACHEBUSTING] is a fresh
     * 8-digit number from 10000000 to 99999999.
     */
    private val macros: Map<String, (VastError) -> String> = mapOf(
        "[ERRORCODE]" to { e -> e.code.toString() },
        "[TIMESTAMP]" to { _ -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date()).encodeUriComponent() },
        "[CACHEBUSTING]" to { _ -> Random.nextInt(10_000_000, 100_000_000).toString() },
        "[ADCATEGORIES]" to AdCategoriesMacro,
        "[ADCOUNT]" to AdCountMacro,
        "[ADSERVINGID]" to AdServingIdMacro,
        "[BLOCKEDADCATEGORIES]" to BlockedAdCategoriesMacro,
        "[SERVERSIDE]" to ServerSideMacro,
        "[BREAKMAXADLENGTH]" to BreakMaxAdLengthMacro,
        "[BREAKMAXADS]" to BreakMaxAdsMacro,
        "[BREAKMAXDURATION]" to BreakMaxDurationMacro,
        "[BREAKMINADLENGTH]" to BreakMinAdLengthMacro,
        "[EXTENSIONS]" to ExtensionsMacro,
        "[BREAKMINDURATION]" to BreakMinDurationMacro,
        "[MEDIAMIME]" to MediaMimeMacro,
        "[CONTENTID]" to ContentIdMacro,
        "[LIMITADTRACKING]" to LimitAdTrackingMacro,
        "[PLACEMENTTYPE]" to PlacementTypeMacro,
        "[CONTENTURI]" to ContentUriMacro,
        "[CLICKTYPE]" to ClickTypeMacro,
        "[ADPLAYHEAD]" to AdPlayheadMacro,
        "[PODSEQUENCE]" to PodSequenceMacro,
        "[TRANSACTIONID]" to TransactionIdMacro,
    )

    /** Sends the Error URLs, their macros filled in for [error]. */
    fun trackError(errorUrls: List<String>, error: VastError) {
        // Each entry's value is computed even when its macro is absent, and String.replace fills
        // every occurrence. For NO_SUPPORTED_MEDIA_FILE, [ERRORCODE] becomes 403. An empty list
        // sends nothing.
        errorUrls.forEach { url -> httpRequestClient.send(macros.entries.fold(url) { filled, (macro, value) -> filled.replace(macro, value(error)) }) }
    }
}
