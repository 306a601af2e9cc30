/*
 * Stages of an ad request: not loaded, loading, loaded, or failed.
 */
package com.garlano.coreprovider.ads.interstitials

enum class RequestState {
    NOT_LOADED,
    LOADING,
    LOADED,
    LOAD_ERROR
}
