/*
 * Builds the region detail screen's arguments from a Bundle, requiring both an id and a non-null
 * name and throwing IllegalArgumentException otherwise.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle

data class RegionDetailFragmentArgs(
    val argRegionId: Long,
    val argRegionName: String
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegionDetailFragmentArgs {
            // Setting the class loader before any read lets the bundle unpack its contents with
            // this app's classes.
            bundle.classLoader = RegionDetailFragmentArgs::class.java.classLoader
            val __argRegionId : Long
            // The key is checked first because getLong alone would return 0 for a missing id
            // instead of failing.
            if (bundle.containsKey("argRegionId")) {
              __argRegionId = bundle.getLong("argRegionId")
            } else throw IllegalArgumentException("Required argument \"argRegionId\" is missing and does not have an android:defaultValue")
            val __argRegionName : String?
            if (bundle.containsKey("argRegionName")) {
              __argRegionName = bundle.getString("argRegionName")
              // The key can be present yet map to null, which is rejected separately from a
              // missing key.
              if (__argRegionName == null) {
                throw IllegalArgumentException("Argument \"argRegionName\" is marked as non-null but was passed a null value.")
              }
            } else throw IllegalArgumentException("Required argument \"argRegionName\" is missing and does not have an android:defaultValue")
            return RegionDetailFragmentArgs(__argRegionId, __argRegionName)
        }
    }
}
