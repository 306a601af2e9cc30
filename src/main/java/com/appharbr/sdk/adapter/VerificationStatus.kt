/*
 * A plain enum with two values and no data of its own.
 */
package com.appharbr.sdk.adapter

/** What a direct-mediation verifyAd tells the mediation: show the ad now, or wait for the verdict. */
enum class VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING,
}
