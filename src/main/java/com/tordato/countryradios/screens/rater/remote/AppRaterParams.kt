/*
 * Holds app-rater settings; DEFAULT and DISABLED differ only in the enabled flag, sharing counts 2
 * and 5.
 */
package com.tordato.countryradios.screens.rater.remote

data class AppRaterParams(
    val enabled: Boolean,
    val zappingCount: Int,
    val minimumSessions: Int
) {
    companion object {
        @JvmField
        val DEFAULT = AppRaterParams(true, 2, 5)
        @JvmField
        val DISABLED = AppRaterParams(false, 2, 5)
    }
}
