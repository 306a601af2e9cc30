package com.tordato.countryradios.screens.common

/** A one-off event a screen's ViewModel hands to its view; none is posted in the tree yet. */
sealed class UiGenericEvent
