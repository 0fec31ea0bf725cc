/*
 * Adds the transport stack to an existing Koin container. AppInfoProvider first takes the
 * container's Context, then singletons are registered for two service classes, the TransportClient
 * and an HttpRequestClient built on it.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.core.koin

import android.content.Context
import com.moloco.sdk.xenoss.sdkdevkit.android.core.AppInfoProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.TransportService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportClient
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportFactory
import org.koin.core.Koin
import org.koin.dsl.module

/** Sets the xenoss core up in the SDK's Koin: its context and its services. */
object KoinSetup {
    fun setup(koin: Koin) {
        // koin.get throws when no Context is registered, so the container must already hold one
        // before setup.
        AppInfoProvider.init(koin.get<Context>())
        koin.loadModules(
            listOf(
                module {
                    single { CoreService() }
                    single { TransportService() }
                    single<TransportClient> { TransportFactory.create() }
                    // get() resolves the TransportClient single above; Koin creates singles
                    // lazily, on first request.
                    single { HttpRequestClient(get()) }
                }
            )
        )
    }
}
