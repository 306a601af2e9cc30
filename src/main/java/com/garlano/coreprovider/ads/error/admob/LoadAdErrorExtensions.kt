/*
 * Converts an AdMob LoadAdError into the shared BaseLoadError by its numeric code, so callers
 * outside this package never handle SDK codes.
 */
package com.garlano.coreprovider.ads.error.admob

import com.garlano.coreprovider.ads.error.BaseLoadError
import com.google.android.gms.ads.LoadAdError

private const val ERROR_CODE_INTERNAL_ERROR = 0
private const val ERROR_CODE_INVALID_REQUEST = 1
private const val ERROR_CODE_NETWORK_ERROR = 2
private const val ERROR_CODE_NO_FILL = 3

/**
 * Codes 0 to 3 map one to one; any other code, such as 4 or a negative value, becomes UNKNOWN.
 */
fun LoadAdError.toBaseError(): BaseLoadError = when (code) {
    ERROR_CODE_INTERNAL_ERROR -> BaseLoadError.INTERNAL_ERROR
    ERROR_CODE_INVALID_REQUEST -> BaseLoadError.INVALID_REQUEST
    ERROR_CODE_NETWORK_ERROR -> BaseLoadError.NETWORK_ERROR
    ERROR_CODE_NO_FILL -> BaseLoadError.NO_FILL
    else -> BaseLoadError.UNKNOWN
}
