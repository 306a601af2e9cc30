/*
 * A plain enum with two values and no data of its own.
 */
package com.appharbr.sdk.adapter

/** Why a direct-mediation ad is not verified before it shows. */
enum class DirectMediationAdNotVerifyReason {
    AD_NETWORK_NOT_SUPPORTED,
    AD_VALIDATED_ON_DISPLAY,
}
