/*
 * Holds a single Koin container for the SDK, built lazily from the application context and the SDK
 * modules. init must store the context before the first getKoin call, because the lazy builder
 * reads the lateinit appContext and would throw if it were unset.
 */
package com.moloco.sdk.koin.components

import android.content.Context
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.koin.modules.AdapterModule
import com.moloco.sdk.koin.modules.CoreModule
import com.moloco.sdk.koin.modules.DebugModule
import com.moloco.sdk.koin.modules.InitModule
import com.moloco.sdk.koin.modules.NetworkModule
import com.moloco.sdk.koin.modules.ServicesModule
import com.moloco.sdk.koin.modules.TrackingModule
import com.moloco.sdk.koin.modules.UserTrackerModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.dsl.koinApplication

internal object KoinContext {
    private lateinit var appContext: Context
    /**
     * lazy defaults to synchronized initialization, so the container is built once even if several
     * threads call getKoin.
     */
    private val koinLazy: Lazy<Koin> = lazy {
        koinApplication {
            androidContext(appContext)

            modules(CoreModule.module())
            modules(ServicesModule.module())
            modules(ServicesModule.platformModule())
            modules(InitModule.module())
            modules(UserTrackerModule.module())

            modules(
                AdapterModule.module(),
                NetworkModule.module(),
                TrackingModule.module(),
            )

            modules(
                DebugModule.module(),
            )
        }.koin
    }

    fun getKoin(): Koin = koinLazy.value

    fun init(context: Context) {
        // A second init only logs an error and still overwrites appContext; a container that is
        // already built keeps the earlier context.
        if (this@KoinContext::appContext.isInitialized) {
            MolocoLogger.error(KoinLogTags.LOG_TAG, "Already initialized!")
        }
        appContext = context.applicationContext
    }
}
