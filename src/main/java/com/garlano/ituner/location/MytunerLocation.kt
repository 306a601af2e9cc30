/*
 * Holds one coordinate pair tagged with whether GPS or network IP supplied it.
 */
package com.garlano.ituner.location

data class MytunerLocation(
    val latitude: Double,
    val longitude: Double,
    val source: Source
) {
    enum class Source {
        GPS,
        NETWORK_IP
    }
}
