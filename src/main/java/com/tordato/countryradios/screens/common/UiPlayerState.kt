package com.tordato.countryradios.screens.common

/** The player state a screen shows; none is posted in the tree yet. */
sealed class UiPlayerState
