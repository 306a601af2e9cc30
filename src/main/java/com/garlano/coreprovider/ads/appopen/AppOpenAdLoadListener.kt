/*
 * Callback for an app-open load: the loaded ad itself, or a BaseLoadError category.
 */
package com.garlano.coreprovider.ads.appopen

import com.garlano.coreprovider.ads.error.BaseLoadError

interface AppOpenAdLoadListener {
    fun onLoadSuccess(appOpenAdBase: AppOpenAdBase)
    fun onLoadError(error: BaseLoadError)
}
