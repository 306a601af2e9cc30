/*
 * Holds one latitude and longitude pair reported by the location provider.
 */
package com.garlano.coreprovider.location

data class LocationValue(
    val latitude: Double,
    val longitude: Double
)
