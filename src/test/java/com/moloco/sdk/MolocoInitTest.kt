/*
 * Tests initialization, bid tokens, user ids and init tracking against a local server. It also
 * holds await, the polling helper the adapter tests use too. The initialize and bidToken helpers
 * turn the SDK's callbacks into return values through await.
 */
package com.moloco.sdk

import android.os.Looper
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.InitResult
import com.moloco.sdk.internal.services.SdkCore
import com.moloco.sdk.internal.services.init.InitTrackingApi
import com.moloco.sdk.internal.services.usertracker.IdGenerator
import com.moloco.sdk.internal.services.usertracker.IdRepository
import com.moloco.sdk.internal.services.usertracker.UserIdManager
import com.moloco.sdk.koin.modules.API_PROPERTY
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.HttpRequestClient
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportClient
import com.moloco.server.MolocoServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [value] gives an answer. */
fun <T> await(value: () -> T?): T {
    // Runs up to 1000 rounds of idling the main looper, checking the value and sleeping 10 ms,
    // about ten seconds of sleep in all. A null answer keeps it waiting, so await can never return
    // null.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no answer")
}

@RunWith(RobolectricTestRunner::class)
class MolocoInitTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun initialize(appKey: String): MolocoInitStatus {
        var status: MolocoInitStatus? = null
        Moloco.initialize(MolocoInitParams(context, appKey, MediationInfo("MAX"))) { status = it }
        return await { status }
    }

    private fun bidToken(): Pair<String, MolocoAdError.ErrorType?> {
        var answer: Pair<String, MolocoAdError.ErrorType?>? = null
        Moloco.getBidToken { token, error -> answer = token to error }
        return await { answer }
    }

    @Test
    fun initializeFailsWithoutServerOrForUnknownKeyThenSucceedsAndTracksIt() {
        // Starts a server only to get a port, then stops it, so the first initialize finds no
        // server and fails.
        var server = MolocoServer(0)
        val port = server.url().substringAfterLast(':').toInt()
        server.stop()
        System.setProperty(API_PROPERTY, server.url())
        assertEquals(Initialization.FAILURE, initialize(MolocoServer.APP_KEY).initialization)

        // A new server on the same port answers the calls that follow.
        server = MolocoServer(port)
        val refused = initialize("unknown-app")
        assertEquals(Initialization.FAILURE, refused.initialization)
        assertTrue(refused.description.contains("401"))
        assertEquals(Initialization.SUCCESS, initialize(MolocoServer.APP_KEY).initialization)
        // Tracking goes under the region's path: the 401 refusal under us, the later success under
        // eu.
        await { server.requests.firstOrNull { it == "GET /us/v1/init-tracking?package_name=org.cocos2dx.cpp&status=false&err_code=401" } }
        await { server.requests.firstOrNull { it == "GET /eu/v1/init-tracking?package_name=org.cocos2dx.cpp&status=true" } }
        val initRequest = server.requests.first { it.startsWith("POST /v2/init") }
        assertTrue(initRequest.contains("\"package_name\":\"org.cocos2dx.cpp\"") && initRequest.contains("\"sdk_version\":\"2.0.0\""))

        // A second initialize after a success sends no request.
        val requests = server.requests.size
        assertEquals(Initialization.SUCCESS, initialize(MolocoServer.APP_KEY).initialization)
        assertEquals(requests, server.requests.size)

        val token = bidToken()
        assertEquals(null, token.second)
        assertTrue(token.first.isNotEmpty())
        // With one failing token request, the call is retried and still succeeds. With three
        // failing, it returns an empty token and AD_SIGNAL_COLLECTION_FAILED. The requests add up
        // to 1 + 2 + 3 = 6.
        server.failingBidTokens.set(1)
        assertEquals(null, bidToken().second)
        server.failingBidTokens.set(3)
        assertEquals("" to MolocoAdError.ErrorType.AD_SIGNAL_COLLECTION_FAILED, bidToken())
        assertEquals(6, server.requests.count { it.startsWith("POST /v1/bidtoken") })
        server.stop()
    }

    @Test
    fun userIdIsKeptAcrossStarts() = runBlocking {
        // Two managers over separate repositories on the same context give the same id.
        val first = UserIdManager(IdGenerator(), IdRepository(SdkCore(context))).getId()
        assertEquals(first, UserIdManager(IdGenerator(), IdRepository(SdkCore(context))).getId())
    }

    @Test
    fun initTrackingSendsOnlyMappedRegions() {
        val server = MolocoServer(0)
        // The region placeholder in the URL template is replaced by the region's path.
        val tracking = InitTrackingApi(server.url() + "/{{region}}/track", "app.package", HttpRequestClient(TransportClient()))
        // An UNRECOGNIZED region sends nothing, while INDIA goes to the asia path with the failure
        // code 503.
        tracking.report(InitResult.InitSuccess(Unit), SDKInitResponse.Region.UNRECOGNIZED)
        tracking.report(InitResult.InitFailure(503, "down"), SDKInitResponse.Region.INDIA)
        assertEquals("GET /asia/track?package_name=app.package&status=false&err_code=503", await { server.requests.firstOrNull() })
        // Waits so that a late request would still show up in the count.
        Thread.sleep(200)
        assertEquals(1, server.requests.size)
        server.stop()
    }
}
