/*
 * Mutable fields with defaults: a depth of 5, and an audio-track poll starting at 1 with a factor
 * of 2 up to 10. getPlayerViewPackageKeys returns pvp itself.
 */
package com.appharbr.sdk.configuration.model.adnetworks.player

/**
 * How to find and watch an ad's video player (Gson model): search depth, the audio-track poll
 * (first delay, timeout in seconds, backoff factor, depth) and the packages of the player views.
 */
open class RefPlayerConfigBase(
    var md: Int = 5,
    var audioTrackInitialDelay: Long = 1L,
    var audioTrackTimeout: Long = 10L,
    var audioTrackDelayMultiplayer: Int = 2,
    var audioTrackMD: Int = 5,
    var pvp: List<String> = emptyList(),
) {
    fun getPlayerViewPackageKeys(): List<String> = pvp
}
