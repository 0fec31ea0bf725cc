/*
 * Sends the app key, user id, package, app version and SDK version to the init endpoint and turns
 * its answer into an InitResult. A failure keeps the HTTP status when the server answered and has
 * a null code otherwise.
 */
package com.moloco.sdk.internal.services.init

import android.content.Context
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.InitResult
import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.SdkCore
import com.moloco.sdk.internal.services.usertracker.UserActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

interface InitService {
    suspend fun performInit(appKey: String): InitResult<SDKInitResponse, Int>
}

internal interface InitTracking {
    fun report(initStatus: InitResult<Unit, Int>, region: SDKInitResponse.Region)
}

/** Asks the init endpoint for the app's region and ad units. */
internal class DefaultInitService(
    sdkCore: SdkCore,
    private val appInfo: AppInfoService,
    private val userActivityUtil: UserActivity,
    private val sdkVersion: String,
    private val baseUrl: String,
    private val timeoutMillis: Long,
    applicationContext: Context,
) : InitService {
    override suspend fun performInit(appKey: String): InitResult<SDKInitResponse, Int> {
        // Built before switching to IO, so the suspending user id lookup runs on the caller's
        // dispatcher.
        val request = JSONObject()
            .put("app_key", appKey)
            .put("user_id", userActivityUtil.getId())
            .put("package_name", appInfo.packageName)
            .put("app_version", appInfo.version)
            .put("sdk_version", sdkVersion)
        return withContext(Dispatchers.IO) {
            try {
                val response = TransportFactory.create().request(baseUrl, request.toString(), timeoutMillis)
                if (response.code != 200) {
                    // A refusal keeps its status, for example 403 becomes InitFailure(403, ...),
                    // and its body is not read.
                    return@withContext InitResult.InitFailure(response.code, "Init refused: HTTP ${response.code}")
                }
                val json = JSONObject(response.body)
                // Names must match exactly; a missing, unknown or lower-case region becomes
                // UNRECOGNIZED.
                val region = SDKInitResponse.Region.entries.firstOrNull { it.name == json.optString("region") }
                // A missing ad_units array throws and, like any other exception here, ends as a
                // failure with no code.
                val adUnits = json.getJSONArray("ad_units").let { units -> List(units.length()) { units.getString(it) } }
                InitResult.InitSuccess(SDKInitResponse(region ?: SDKInitResponse.Region.UNRECOGNIZED, adUnits))
            } catch (e: Exception) {
                InitResult.InitFailure(null, "Init failed: $e")
            }
        }
    }
}
