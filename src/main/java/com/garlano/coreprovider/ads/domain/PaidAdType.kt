/*
 * The ad format that a paid event is reported for.
 */
package com.garlano.coreprovider.ads.domain

enum class PaidAdType {
    APP_OPEN,
    BANNER,
    INTERSTITIAL,
    NATIVE
}
