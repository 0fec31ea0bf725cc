/*
 * Names the mediation types and logs adapter debug lines, building each message only when debug is
 * enabled.
 */
package com.moloco.sdk.adapter

import com.moloco.sdk.internal.MolocoLogger

enum class MediationType { CUSTOM, MAX_OFFICIAL }

class AdapterLogger(private val tag: String, private val debugEnabled: Boolean) {
    fun d(message: () -> String) {
        if (debugEnabled) MolocoLogger.debug(tag, message())
    }
}
