/*
 * Wraps the Android services the SDK reads: the app's package and version, its own shared
 * preferences, and the music volume.
 */
package com.moloco.sdk.internal.services

import android.content.Context
import android.media.AudioManager

/** The app the SDK runs in. */
internal class AppInfoService(context: Context) {
    val packageName: String = context.packageName
    /**
     * A package without a version name yields an empty string.
     */
    val version: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}

/** The SDK's storage, kept across starts of the app. */
internal class SdkCore(context: Context) {
    private val preferences = context.getSharedPreferences("moloco_sdk", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    /**
     * A null value removes the key; apply writes in the background.
     */
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}

internal class NetworkService(private val context: Context) {
    fun isMuted(): Boolean =
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC) == 0
}

internal class DeviceInfo
