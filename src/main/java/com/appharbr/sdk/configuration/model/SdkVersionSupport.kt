/*
 * The range starts as the single version minAdNetworkVersion and widens as supported versions are
 * fed to updateMinMaxVersions. Status and mismatch info are computed on each read from the current
 * range, so they should be read only after all updates.
 */
package com.appharbr.sdk.configuration.model

import com.appharbr.sdk.adapter.AdapterMismatchInfo
import com.appharbr.sdk.engine.AdSdk

/**
 * The network SDK versions (minVersion to maxVersion) that one version of this SDK supports, and
 * whether the installed one is among them.
 */
class SdkVersionSupport(
    val adSdk: AdSdk,
    val installedVersion: String,
    val sdkVersion: String,
    minAdNetworkVersion: String,
) {
    var minVersion: String = minAdNetworkVersion
        private set
    var maxVersion: String = minAdNetworkVersion
        private set

    val adapterStatus: AdapterStatus
        get() = if (compare(installedVersion, minVersion) >= 0 && compare(installedVersion, maxVersion) <= 0) {
            AdapterStatus.COMPLETE
        } else {
            AdapterStatus.VERSION_MISMATCH
        }

    val adapterMismatchInfo: AdapterMismatchInfo?
        get() = if (adapterStatus == AdapterStatus.COMPLETE) null
        else AdapterMismatchInfo(adSdk, installedVersion, minVersion, maxVersion)

    /** Widens the range by one supported network version (sdkVer is the row's SDK version, already matched). */
    fun updateMinMaxVersions(sdkVer: String, adVer: String) {
        // An empty version leaves the range as it is.
        if (adVer.isEmpty()) return
        if (compare(adVer, minVersion) < 0) minVersion = adVer
        if (compare(adVer, maxVersion) > 0) maxVersion = adVer
    }

    /** Compares dotted versions part by part as numbers ("9.10" is above "9.9"). */
    private fun compare(a: String, b: String): Int {
        // Non-digits are dropped from each part, and a part that is empty or too long for an Int
        // counts as 0, so "1.2-beta" reads as 1.2. Missing parts also count as 0, so "1.2" equals
        // "1.2.0".
        val x = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
