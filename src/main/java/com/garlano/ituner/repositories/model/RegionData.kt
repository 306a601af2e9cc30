/*
 * One region with its id, its name and how many stations it has.
 */
package com.garlano.ituner.repositories.model

data class RegionData(
    val id: Long,
    val name: String,
    val stationsCount: Int,
)
