/*
 * Holds the log tag that KoinContext uses for its error messages.
 */
package com.moloco.sdk.koin.components

internal object KoinLogTags {
    const val LOG_TAG = "MolocoSDKKoinContext"
}
