/*
 * Declares the Koin modules the service locator loads: single instances for storage, app info,
 * audio, init, user id and init tracking, and factories for the init adapter and bid token
 * service. apiUrl lets a system property move every endpoint to another base.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.InitAdapter
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfo
import com.moloco.sdk.internal.services.NetworkService
import com.moloco.sdk.internal.services.SdkCore
import com.moloco.sdk.internal.services.bidtoken.BidTokenService
import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.internal.services.init.InitTracking
import com.moloco.sdk.internal.services.init.InitTrackingApi
import com.moloco.sdk.internal.services.usertracker.IdGenerator
import com.moloco.sdk.internal.services.usertracker.IdRepository
import com.moloco.sdk.internal.services.usertracker.UserActivity
import com.moloco.sdk.internal.services.usertracker.UserIdManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/** The system property that points the SDK's endpoints (placeholders under https://sdk-api.example) elsewhere. */
const val API_PROPERTY = "moloco.sdk.api"

/**
 * When the property is set, each occurrence of the base in url is swapped for its value; when it
 * is not, url is returned unchanged.
 */
internal fun apiUrl(url: String): String =
    System.getProperty(API_PROPERTY)?.let { url.replace("https://sdk-api.example", it) } ?: url

internal object CoreModule {
    fun module(): Module = module {
        single { SdkCore(androidContext()) }
        single { DeviceInfo() }
    }
}

internal object ServicesModule {
    fun module(): Module = module {
        single { AppInfoService(androidContext()) }
    }

    fun platformModule(): Module = module {
        single { NetworkService(androidContext()) }
    }
}

internal object InitModule {
    fun module(): Module = module {
        single<InitService>(definition = InitServiceDefinition.instance)
    }
}

internal object UserTrackerModule {
    fun module(): Module = module {
        // get() resolves SdkCore, so CoreModule has to be loaded along with this module.
        single<UserActivity> { UserIdManager(IdGenerator(), IdRepository(get())) }
    }
}

internal object AdapterModule {
    fun module(): Module = module {
        // A factory, so each resolve with an init response builds a new InitAdapter.
        factory { (initResponse: SDKInitResponse) -> InitAdapter(initResponse) }
    }
}

internal object NetworkModule {
    fun module(): Module = module {
        // A new service on each get, made from the parameters Moloco.getBidToken passes.
        factory<BidTokenService>(definition = BidTokenServiceDefinition.instance)
    }
}

internal object TrackingModule {
    fun module(): Module = module {
        single<InitTracking> {
            // The region part of the path is left as a template in the URL.
            InitTrackingApi(apiUrl("https://sdk-api.example/{{region}}/v1/init-tracking"), androidContext().packageName, get())
        }
    }
}

internal object DebugModule {
    fun module(): Module = module { }
}
