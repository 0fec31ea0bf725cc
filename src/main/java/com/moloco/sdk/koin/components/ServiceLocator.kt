/*
 * Exposes the SDK's services, resolved from the shared Koin container, through one globally
 * reachable instance. Constructing it initializes KoinContext with the context and passes the
 * container to KoinSetup. The services are injected lazily, so each one is resolved on first
 * access through its getter. The companion holds the instance, which must be assigned before use,
 * and isInitialized reports whether it has been.
 */
package com.moloco.sdk.koin.components

import android.content.Context
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.InitAdapter
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfo
import com.moloco.sdk.internal.services.NetworkService
import com.moloco.sdk.internal.services.SdkCore
import com.moloco.sdk.internal.services.init.InitService
import com.moloco.sdk.internal.services.init.InitTracking
import com.moloco.sdk.internal.services.usertracker.UserActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.core.koin.KoinSetup
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.TransportService
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportClient
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class ServiceLocator(
    context: Context,
) : KoinComponent {
    /**
     * inject returns a lazy delegate, so these fields resolve only when first read, after the init
     * block has stored the context; resolving them earlier would fail.
     */
    private val appInfoService: AppInfoService by inject()
    private val storageService: SdkCore by inject()
    private val networkService: NetworkService by inject()
    private val userTracker: UserActivity by inject()
    private val initTracking: InitTracking by inject()
    private val initService: InitService by inject()
    private val transportService: TransportService by inject()
    private val coreService: CoreService by inject()
    private val deviceInfo: DeviceInfo by inject()

    init {
        KoinContext.init(context)
        KoinSetup.setup(getKoin())
    }

    /**
     * JvmName gives Java callers names without the get prefix, for example appInfoService().
     */
    @JvmName("appInfoService")
    fun getAppInfoService() = appInfoService

    @JvmName("deviceInfo")
    fun getDeviceInfo() = deviceInfo

    @JvmName("networkService")
    fun getNetworkService() = networkService

    @JvmName("coreService")
    fun getCoreService() = coreService

    @JvmName("storageService")
    fun getStorageService() = storageService

    @JvmName("initService")
    fun getInitService() = initService

    @JvmName("initTracking")
    fun getInitTracking() = initTracking

    @JvmName("transportService")
    fun getTransportService() = transportService

    @JvmName("userTracker")
    fun getUserTracker() = userTracker

    /**
     * Overriding getKoin points every inject in this class at KoinContext's container rather than
     * the global one.
     */
    override fun getKoin() = KoinContext.getKoin()

    /**
     * The transport client comes from TransportFactory directly rather than from the container.
     */
    fun getHttpTransport(): TransportClient = TransportFactory.create()

    fun resolveAdapter(initResponse: SDKInitResponse): InitAdapter {
        // The adapter is resolved with initResponse as a parameter, and reading injected on the
        // next line forces resolution immediately.
        val injected by inject<InitAdapter> { parametersOf(initResponse) }
        return injected
    }

    companion object {
        lateinit var component: ServiceLocator

        fun isInitialized() = ::component.isInitialized
    }
}
