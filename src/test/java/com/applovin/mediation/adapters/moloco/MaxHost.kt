/*
 * Plays the MAX host for tests: it starts a local server, points the SDK at it, and builds a
 * Robolectric activity and the adapter. It also provides MAX parameters and recording listeners.
 * Listeners append to events and received, and eventsUntil polls through await until a given event
 * is in the list.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.await
import com.moloco.sdk.koin.modules.API_PROPERTY
import com.moloco.server.MolocoServer
import java.lang.reflect.Proxy
import org.robolectric.Robolectric

/** Does AppLovin MAX's part for the adapter: its parameters, and listeners that keep what they receive. */
class MaxHost {
    /**
     * Property initializers run in order, so the API URL is set before the activity and adapter
     * are built.
     */
    val server = MolocoServer(0).also { System.setProperty(API_PROPERTY, it.url()) }
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val adapter = MolocoMediationAdapter(AppLovinSdk.getInstance(activity))
    val events = mutableListOf<String>()
    val received = mutableListOf<Any?>()

    fun initialize(appId: String): String {
        var status: String? = null
        adapter.initialize(MaxAdapterInitializationParameters(Bundle().apply { putString("app_id", appId) }), activity) { s, message ->
            status = "$s $message"
        }
        // Blocks until the callback has run; the result reads as status then message, for example
        // INITIALIZED_SUCCESS null.
        return await { status }
    }

    /**
     * Int values go in with putInt and all others as strings, so 10 stays an integer and coins a
     * string.
     */
    fun parameters(adUnit: String, vararg serverParameters: Pair<String, Any>) = MaxAdapterResponseParameters(
        Bundle().apply { serverParameters.forEach { (key, value) -> if (value is Int) putInt(key, value) else putString(key, "$value") } },
        adUnit, true, false, true,
    )

    /** A MAX listener that records each call as "method arguments", an error as its code. */
    fun <T> listener(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        when (method.name) {
            "toString" -> type.simpleName
            "hashCode" -> 0
            "equals" -> false
            else -> {
                // Added for every recorded call, null included, so received lines up with events.
                received += args?.firstOrNull()
                // Null arguments are dropped. An error shows as its code, as in
                // onAdViewAdLoadFailed -5202, and a reward as itself, as in onUserRewarded 10
                // coins.
                events += (listOf(method.name) + args.orEmpty().filterNotNull().map {
                    when (it) {
                        is MaxAdapterError -> it.errorCode
                        is MaxReward -> it
                        else -> it.javaClass.simpleName
                    }
                })
                    .joinToString(" ")
                null
            }
        }
    })

    /** The events, once [last] has come. */
    fun eventsUntil(last: String): List<String> = await { events.toList().takeIf { it.any { e -> e.startsWith(last) } } }
        .also { events.clear() }
}

