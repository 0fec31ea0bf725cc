package com.moloco.sdk.xenoss.sdkdevkit.android.core

import android.content.Context

/** The application context of the app the SDK runs in; set by KoinSetup. */
object AppInfoProvider {
    private lateinit var context: Context

    fun init(applicationContext: Context) {
        context = applicationContext
    }

    fun applicationContext(): Context = context
}
