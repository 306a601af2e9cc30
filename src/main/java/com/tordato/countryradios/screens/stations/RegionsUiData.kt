/*
 * Holds a region list, the selected index and a states flag for the stations screen; equals stays
 * the generated one.
 */
package com.tordato.countryradios.screens.stations

import com.garlano.ituner.repositories.model.RegionData

internal data class RegionsUiData(
    val selectedPosition: Int,
    val regions: List<RegionData>,
    val hasStates: Boolean,
) {
    // Text and hash use the order hasStates, regions, selectedPosition
    override fun toString(): String =
        "RegionsUiData(hasStates=$hasStates, regions=$regions, selectedPosition=$selectedPosition)"

    /**
     * Mixes the same three fields that equals compares. For example, hasStates true, empty regions
     * (hash 1) and selectedPosition 2 give (1*31+1)*31+2 = 994.
     */
    override fun hashCode(): Int =
        ((if (hasStates) 1 else 0) * 31 + regions.hashCode()) * 31 + selectedPosition
}
