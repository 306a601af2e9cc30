/*
 * Interstitial hooks for load start, display, and failure to show.
 */
package com.garlano.coreprovider.ads.listeners

interface InterstitialEvents {
    fun onLoadStart()
    fun onDisplayed()
    fun onShowFailed()
}
