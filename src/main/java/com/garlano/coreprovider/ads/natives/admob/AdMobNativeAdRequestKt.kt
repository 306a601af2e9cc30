/*
 * Helpers that decide whether a native ad's icon frame and media container should be visible.
 */
@file:JvmName("AdMobNativeAdRequestKt")

package com.garlano.coreprovider.ads.natives.admob

import com.google.android.gms.ads.nativead.NativeAd

internal fun NativeAd.hasIcon(): Boolean = icon != null

internal fun NativeAd.needsMediaView(): Boolean =
    (mediaContent?.videoController?.hasVideoContent() == true) || images.isNotEmpty()
