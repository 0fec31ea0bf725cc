/*
 * Hands a URL to any activity on the device that can view it, and returns false instead of
 * crashing when none can.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens an ad's link outside the app. */
class ExternalLinkHandler(private val context: Context) {
    fun open(url: String): Boolean = try {
        // NEW_TASK is needed because the context may not be an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
