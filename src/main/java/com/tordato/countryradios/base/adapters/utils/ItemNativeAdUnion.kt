/*
 * One entry of an ad-injected list: a wrapped item or a native ad, told apart by type.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd

sealed interface ItemNativeAdUnion<out T> {
    data class Item<T>(val value: T) : ItemNativeAdUnion<T>
    data class NativeAd<T>(val nativeAd: AdvancedNativeAd) : ItemNativeAdUnion<T>
}
