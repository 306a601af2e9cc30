/*
 * Interstitial callbacks for load success, load failure and dismissal.
 */
package com.garlano.coreprovider.ads.interstitials

interface InterstitialListener {
    fun onLoadSuccess()
    fun onLoadError()
    fun onDismiss()
}
