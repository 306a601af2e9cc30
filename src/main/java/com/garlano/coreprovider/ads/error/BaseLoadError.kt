/*
 * Categories that an ad load failure is reported with.
 */
package com.garlano.coreprovider.ads.error

enum class BaseLoadError {
    INTERNAL_ERROR,
    INVALID_REQUEST,
    NETWORK_ERROR,
    NO_FILL,
    UNKNOWN,
    EXCEPTION_BEFORE_LOAD
}
