/*
 * Holds one volume change; startNow stamps the current time and sets both volumes equal.
 */
package com.garlano.ituner.usecases.volume

import java.util.Date

internal data class VolumeChange(val startDate: Date, val startVolume: Float, val endVolume: Float) {
    companion object {
        fun startNow(volume: Float): VolumeChange {
            return VolumeChange(Date(), volume, volume)
        }
    }
}
