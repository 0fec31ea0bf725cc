/*
 * Picks a native ad's assets for its view: each getter returns the first match, or calls onMissing
 * and returns null.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAd

/** The native ad's assets for its view; each calls [onMissing] when the ad lacks that asset. */
internal fun NativeAd.titleAsset(onMissing: () -> Unit) = asset<NativeAd.Asset.Title>(onMissing) { true }

internal fun NativeAd.iconAsset(onMissing: () -> Unit) = asset<NativeAd.Asset.Image>(onMissing) { it == 0 }

internal fun NativeAd.mainImageAsset(onMissing: () -> Unit) = asset<NativeAd.Asset.Image>(onMissing) { it == 1 }

internal fun NativeAd.sponsorAsset(onMissing: () -> Unit) = data(1, onMissing)

internal fun NativeAd.descriptionAsset(onMissing: () -> Unit) = data(2, onMissing)

internal fun NativeAd.ratingAsset(onMissing: () -> Unit) = data(3, onMissing)

internal fun NativeAd.ctaAsset(onMissing: () -> Unit) = data(12, onMissing)

/**
 * Takes the first entry whose key passes id and whose value is of type T; the title accepts any
 * key, the images keys 0 and 1.
 */
private inline fun <reified T : NativeAd.Asset> NativeAd.asset(onMissing: () -> Unit, id: (Int) -> Boolean): T? =
    assets.entries.firstOrNull { id(it.key) && it.value is T }?.value as T? ?: null.also { onMissing() }

/**
 * Looks only at Data assets and takes the first with the given type, ignoring keys.
 */
private fun NativeAd.data(type: Int, onMissing: () -> Unit) =
    assets.values.filterIsInstance<NativeAd.Asset.Data>().firstOrNull { it.type == type } ?: null.also { onMissing() }
