/*
 * Writes the SDK's debug and error lines to the Android log, under the tag Moloco unless another
 * is given.
 */
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    private const val TAG = "Moloco"

    fun debug(tag: String = TAG, msg: String) {
        Log.d(tag, msg)
    }

    fun error(tag: String = TAG, msg: String, exception: Throwable? = null, includeRemote: Boolean = false) {
        Log.e(tag, msg, exception)
    }
}
