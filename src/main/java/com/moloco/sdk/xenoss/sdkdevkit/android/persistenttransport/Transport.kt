/*
 * Blocking HTTP over HttpURLConnection. TransportClient makes one request and returns its code and
 * body, TransportFactory builds it, and HttpRequestClient sends each URL as a GET on a new thread,
 * discarding the result and any error. KoinSetup wires the client into HttpRequestClient.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class TransportResponse(val code: Int, val body: String)

/** HTTP requests: a POST when there is a body, else a GET. Throws IOException when there is no answer. */
class TransportClient {
    @Throws(IOException::class)
    fun request(url: String, body: String?, timeoutMs: Long): TransportResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeoutMs.toInt()
            connection.readTimeout = timeoutMs.toInt()
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // Codes of 400 and up carry their body on errorStream, because inputStream throws for
            // them; a null stream gives an empty body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return TransportResponse(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            // disconnect runs even when reading throws, and the IOException still reaches the
            // caller.
            connection.disconnect()
        }
    }
}

object TransportFactory {
    fun create(): TransportClient = TransportClient()
}

/** Fires tracking requests in the background; their answers don't matter. */
class HttpRequestClient(private val client: TransportClient) {
    fun send(url: String) {
        // Each call starts its own thread, and runCatching swallows every failure, so the caller
        // never learns whether the request arrived.
        thread { runCatching { client.request(url, null, TIMEOUT_MS) } }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000L
    }
}
