/*
 * Describes one tooltip: its text, the session number on which it should appear, and the screen it
 * targets, modelled as a sealed ScreenType with a parameterised home-tab case and fixed
 * singletons. getPreferenceName turns that target into a preference key. equals, hashCode and
 * toString are written by hand over all four properties, including the constant enabled flag.
 */
package com.tordato.countryradios.screens.common.tooltips.parsing

class TooltipData(val message: String, val showOnSessionNumber: Int, val screenType: ScreenType) {

    val enabled = true

    // Key of the preference that remembers whether this tooltip was already shown
    fun getPreferenceName(): String {
        // Unknown returns an empty string rather than the prefix alone.
        if (screenType == Unknown) {
            return ""
        }

        val key = when (screenType) {
            is HighlightHomeTab -> if (screenType.tabKey != null) {
                "home_key_${screenType.tabKey}"
            } else if (screenType.tabName != null) {
                "home_name_${screenType.tabName}"
            } else if (screenType.tabPosition != null) {
                "home_pos_${screenType.tabPosition}"
            } else {
                "home"
            }
            HighlightMenuFavorites -> "favorites"
            HighlightMenuPodcasts -> "podcasts"
            HighlightPreferences -> "preferences"
            // Already handled by the early return, so this branch is never taken.
            Unknown -> ""
        }

        return "pref_key_tooltip_$key"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TooltipData) return false
        if (enabled != other.enabled) return false
        if (message != other.message) return false
        if (showOnSessionNumber != other.showOnSessionNumber) return false
        if (screenType != other.screenType) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same properties as equals, so equal instances hash alike; home tabs hash by
        // value as a data class, while the singleton objects use identity hashes.
        var result = if (enabled) 1 else 0
        result = result * 31 + message.hashCode()
        result = result * 31 + showOnSessionNumber
        result = result * 31 + screenType.hashCode()
        return result
    }

    override fun toString(): String {
        return "TooltipData(enabled=$enabled, message=$message, showOnSessionNumber=$showOnSessionNumber, screenType=$screenType)"
    }

    data class HighlightHomeTab(
        val tabKey: String?,
        val tabName: String?,
        val tabPosition: Int?
    ) : ScreenType

    object HighlightMenuFavorites : ScreenType
    object HighlightMenuPodcasts : ScreenType
    object HighlightPreferences : ScreenType

    object Unknown : ScreenType

    sealed interface ScreenType
}
