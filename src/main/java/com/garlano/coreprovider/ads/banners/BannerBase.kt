/*
 * Contract for one banner network: a nickname, a load against an Activity that reports to a
 * listener and a paid-event listener, the loaded view, and destroy to release it.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.view.View
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

interface BannerBase {
    val nickname: String

    /**
     * The loaded banner view, null until a load succeeded.
     */
    val banner: View?

    fun load(
        activity: Activity,
        legacyPersonalizedAdsDisabled: Boolean?,
        listener: BannerListener,
        paidEventListener: AdsPaidEventListener
    )

    fun destroy()
}
