/*
 * Callbacks for showing an app-open ad; a failure carries only a message string.
 */
package com.garlano.coreprovider.ads.appopen

interface AppOpenAdShowListener {
    fun onShowSuccess()
    fun onShowFailed(error: String)
    fun onDismiss()
}
