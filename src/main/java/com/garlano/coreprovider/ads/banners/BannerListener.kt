/*
 * Banner load outcome callbacks; neither one passes the view or an error.
 */
package com.garlano.coreprovider.ads.banners

interface BannerListener {
    fun onLoadSuccess()
    fun onLoadError()
}
