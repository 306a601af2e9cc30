/*
 * A single-method interface, so Kotlin callers can pass a lambda. The map it receives is keyed by
 * network SDK.
 */
package com.appharbr.sdk.adapter

import com.appharbr.sdk.engine.AdSdk

/** Told once which installed network SDKs the SDK does not support in their installed version. */
fun interface AdapterMismatchListener {
    fun onAdapterMismatchDone(adapterMismatchInfo: Map<AdSdk, AdapterMismatchInfo>)
}
