/*
 * Wraps each item as ItemNativeAdUnion.Item and inserts native ads from the provider at positions
 * spaced by frequency plus spanCount, stopping once a position lies past the list end; an empty
 * input yields an empty list.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd

fun <T> injectAdsOnGrid(
    nativeAdProvider: () -> AdvancedNativeAd,
    items: List<T>,
    frequency: Int, startOffset: Int, spanCount: Int
): List<ItemNativeAdUnion<T>> {
    if (items.isEmpty()) return emptyList()

    val newList = items.mapTo(ArrayList<ItemNativeAdUnion<T>>()) { ItemNativeAdUnion.Item(it) }

    val needsRotation = frequency > 0
    val effectiveFrequency = if (needsRotation) frequency else 1

    for (insertionIndex in 0 .. items.size / spanCount) {
        val ad = nativeAdProvider()

        // E.g. frequency 0 (treated as 1), spanCount 2, four items: ads land at 0, 3 and 6 in the
        // growing list, giving seven entries.
        var indexToAdd = insertionIndex * effectiveFrequency + spanCount * insertionIndex

        if (needsRotation) {
            val totalOffset = (startOffset - 1) * insertionIndex + indexToAdd

            // Pull the index back when the shifted position goes past the frequency
            val modulo = totalOffset % effectiveFrequency + startOffset - 1
            if (modulo >= effectiveFrequency) {
                indexToAdd = (indexToAdd - (modulo - effectiveFrequency + 1)).coerceAtLeast(0)
            }
        }

        if (indexToAdd > newList.size) {
            break
        } else {
            newList.add(indexToAdd, ItemNativeAdUnion.NativeAd(ad))
        }
    }

    return newList
}
