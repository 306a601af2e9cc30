/*
 * Adds AppLovin mediation extras to AdMob requests; muteAudio returns the builder from
 * addNetworkExtrasBundle, so it can sit inside a chain of builder calls.
 */
package com.garlano.coreprovider.ads.networks.applovin

import androidx.core.os.bundleOf
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.google.android.gms.ads.AdRequest

object AppLovinInitializer {

    /**
     * Asks the AppLovin mediation adapter to start its ads muted.
     */
    fun muteAudio(builder: AdRequest.Builder): AdRequest.Builder =
        builder.addNetworkExtrasBundle(AppLovinMediationAdapter::class.java, bundleOf("mute_audio" to true))
}
