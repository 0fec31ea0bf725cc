/*
 * Reports the SDK init outcome by building a URL from the endpoint template and handing it to the
 * HTTP request client. report first logs the status, then maps the region to a short code and
 * substitutes it for the {{region}} placeholder. It then appends the package name, a success flag
 * and, for failures that carry a code, the error code. Any exception raised along the way is
 * caught and logged, so callers never receive an error.
 */
package com.moloco.sdk.internal.services.init

import android.net.Uri
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.InitResult
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient

internal class InitTrackingApi(
    private val endpoint: String,
    private val applicationPackageName: String,
    private val httpRequestClient: HttpRequestClient,
) : InitTracking {
    override fun report(
        initStatus: InitResult<Unit, Int>,
        region: SDKInitResponse.Region
    ) {
        try {
            logInitStatus(initStatus)

            // Regions without a mapping are not reported.
            val regionCode = region.toRegionCode() ?: return
            // Every occurrence of {{region}} is replaced; for example, a template segment
            // {{region}}-init with Region.EU becomes eu-init.
            val urlWithRegion = endpoint.replace("{{region}}", regionCode)
            val uri = Uri.parse(urlWithRegion)
                .buildUpon()
                .appendQueryParameter("package_name", applicationPackageName)
                .appendQueryParameter("status", if (initStatus is InitResult.InitSuccess) "true" else "false")
                .apply {
                    // A failure whose code is null omits err_code, so the URL carries status=false
                    // alone.
                    if (initStatus is InitResult.InitFailure && initStatus.code != null) {
                        appendQueryParameter("err_code", initStatus.code.toString())
                    }
                }
                .build()

            val preparedUrl = uri.toString()
            httpRequestClient.send(preparedUrl)
        } catch (e: Exception) {
            // The catch covers URL parsing, building and sending; the error is logged under the
            // label "invoke()" and swallowed.
            MolocoLogger.error(TAG, "invoke()", e)
        }
    }

    private fun logInitStatus(initStatus: InitResult<Unit, Int>) {
        when (initStatus) {
            is InitResult.InitSuccess -> {
                MolocoLogger.debug(TAG, "Reporting InitTracking success")
            }
            is InitResult.InitFailure -> {
                MolocoLogger.debug(TAG, "Reporting InitTracking failure: ${initStatus.code}")
            }
        }
    }

    companion object {
        private const val TAG = "InitTrackingApi"
        private const val US_KEY = "us"
        private const val EU_KEY = "eu"
        private const val ASIA_KEY = "asia"

        /**
         * ASIA and INDIA share the "asia" code; any other region maps to null, which makes report
         * return before sending.
         */
        private fun SDKInitResponse.Region.toRegionCode(): String? {
            return when (this) {
                SDKInitResponse.Region.US -> US_KEY
                SDKInitResponse.Region.EU -> EU_KEY
                SDKInitResponse.Region.ASIA, SDKInitResponse.Region.INDIA -> ASIA_KEY
                else -> null
            }
        }
    }
}
