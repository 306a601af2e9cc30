package com.tordato.countryradios.screens.common

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

/** The player state a screen shows. */
sealed class UiPlayerState {
    /** The item the player has (null for none) and whether it is playing. */
    data class Current(val mediaId: MediaServiceMediaId?, val isPlaying: Boolean) : UiPlayerState()
}
