/*
 * A single callback, for an app-open ad that was shown successfully.
 */
package com.garlano.coreprovider.ads.listeners

interface AppOpenEvents {
    fun onShowSuccess()
}
