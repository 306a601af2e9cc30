/*
 * Holds the near-me popup location and the session count it waits for; DEFAULT is location 2 from
 * session 0.
 */
package com.tordato.countryradios.remoteconfig.nearme

data class NearMePopupRemoteConfig(
    val popupLocation: Int,
    val showAtSession: Int,
) {
    companion object {
        @JvmField
        val DEFAULT = NearMePopupRemoteConfig(2, 0)
    }
}
