package com.appharbr.sdk.adapter

import com.appharbr.sdk.engine.AdSdk

/** A network SDK whose installed version lies outside the versions this SDK supports. */
data class AdapterMismatchInfo(
    val adSdk: AdSdk,
    val installedVersion: String,
    val minVersion: String,
    val maxVersion: String,
)
