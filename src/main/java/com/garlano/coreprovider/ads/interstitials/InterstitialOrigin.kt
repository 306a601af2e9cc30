/*
 * What triggered an interstitial: nothing, a timer, or zapping.
 */
package com.garlano.coreprovider.ads.interstitials

enum class InterstitialOrigin {
    None,
    Timer,
    Zapping
}
