@file:JvmName("AdValueDomainExtensions")

package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.PaidAdValue

/**
 * Maps the SDK's paid value onto the app's own type; an unknown precision becomes UNKNOWN.
 */
fun AdValue.toDomain(): PaidAdValue = PaidAdValue(
    valueMicros = valueMicros,
    currencyCode = currencyCode,
    precision = when (precisionType) {
        AdValue.PrecisionType.ESTIMATED -> PaidAdValue.Precision.ESTIMATED
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> PaidAdValue.Precision.PUBLISHER_PROVIDED
        AdValue.PrecisionType.PRECISE -> PaidAdValue.Precision.PRECISE
        else -> PaidAdValue.Precision.UNKNOWN
    }
)
