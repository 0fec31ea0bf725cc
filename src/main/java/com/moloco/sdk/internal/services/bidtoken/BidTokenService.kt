/*
 * Fetches a bid token from the token endpoint on the IO dispatcher, retrying until one attempt
 * returns a token.
 */
package com.moloco.sdk.internal.services.bidtoken

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.services.SdkCore
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

interface BidTokenService {
    /** The bid token, or "" with the error type. */
    suspend fun getBidToken(): Pair<String, MolocoAdError.ErrorType?>
}

/** Asks the bid-token endpoint, at most [maxAttempts] times, [delayTimeMs] apart, [timeOutMs] each. */
internal class DefaultBidTokenService(
    sdkCore: SdkCore,
    private val sdkVersion: String,
    private val client: TransportClient,
    private val mediationInfo: MediationInfo,
    private val timeOutMs: Long,
    private val maxAttempts: Int,
    private val delayTimeMs: Long,
    private val endPoint: String,
) : BidTokenService {
    override suspend fun getBidToken(): Pair<String, MolocoAdError.ErrorType?> = withContext(Dispatchers.IO) {
        // The same request body is sent on every attempt.
        val request = JSONObject().put("sdk_version", sdkVersion).put("mediation", mediationInfo.name).toString()
        // With 3 attempts and a 500 ms delay, the worst case is three requests of up to timeOutMs
        // each and two 500 ms waits; zero attempts fails at once.
        repeat(maxAttempts) { attempt ->
            if (attempt > 0) delay(delayTimeMs)
            try {
                val response = client.request(endPoint, request, timeOutMs)
                // A 200 whose body has no token throws and is retried like any other failed
                // attempt.
                if (response.code == 200) return@withContext JSONObject(response.body).getString("token") to null
                MolocoLogger.debug(TAG, "Bid token attempt ${attempt + 1}: HTTP ${response.code}")
            } catch (e: Exception) {
                // Errors are only logged, so the caller sees just the final error type.
                MolocoLogger.debug(TAG, "Bid token attempt ${attempt + 1}: $e")
            }
        }
        "" to MolocoAdError.ErrorType.AD_SIGNAL_COLLECTION_FAILED
    }

    private companion object {
        const val TAG = "BidTokenService"
    }
}
