/*
 * Supplies a Koin factory function that builds a DefaultInitService from core, app info and
 * user-activity dependencies in the scope, with fixed version, URL and timeout.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.internal.services.init.DefaultInitService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.AppInfoProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class InitServiceDefinition : (Scope, ParametersHolder) -> InitService {
    companion object {
        /**
         * Static field so Java code can pass this single instance as a definition.
         */
        @JvmField
        val instance = InitServiceDefinition()
    }

    override fun invoke(scope: Scope, params: ParametersHolder): InitService {
        // Nothing is read from params here, and the application context comes from
        // AppInfoProvider, not from the scope.
        return DefaultInitService(
            sdkCore = scope.get(),
            appInfo = scope.get(),
            userActivityUtil = scope.get(),
            sdkVersion = "2.0.0",
            baseUrl = apiUrl("https://sdk-api.example/v2/init"),
            timeoutMillis = 5000L,
            applicationContext = AppInfoProvider.applicationContext()
        )
    }
}
