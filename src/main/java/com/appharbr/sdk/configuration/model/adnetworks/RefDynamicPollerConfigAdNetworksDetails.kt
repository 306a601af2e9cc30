package com.appharbr.sdk.configuration.model.adnetworks

/** How a dynamic poller waits for an object (Gson model): first delay, give-up time, backoff factor. */
data class RefDynamicPollerConfigAdNetworksDetails(
    val initialDelayMS: Long = 100L,
    val timeoutMS: Long = 10_000L,
    val delayMultiplayer: Int = 2,
)
