/*
 * Rebuilds the argument holder from a Bundle and requires a non-null Podcast under the key
 * argPodcast.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.os.Parcelable

import com.garlano.mytuner.dataprovider.db.objects.Podcast

import java.io.Serializable

data class PodcastDetailFragmentArgs(
    val argPodcast: Podcast
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs {
            // The bundle's class loader is set to this class's loader so the stored Podcast can be
            // rebuilt when the value is read.
            bundle.setClassLoader(PodcastDetailFragmentArgs::class.java.classLoader)
            val __argPodcast: Podcast?
            if (bundle.containsKey("argPodcast")) {
                // This runtime check throws UnsupportedOperationException when Podcast implements
                // neither Parcelable nor Serializable.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java) || Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    __argPodcast = bundle.get("argPodcast") as Podcast?
                } else {
                    throw UnsupportedOperationException(
                        Podcast::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                if (__argPodcast == null) {
                    throw IllegalArgumentException("Argument \"argPodcast\" is marked as non-null but was passed a null value.")
                }
            } else {
                // A missing key and a key holding null both throw IllegalArgumentException, so a
                // returned instance always has a podcast.
                throw IllegalArgumentException("Required argument \"argPodcast\" is missing and does not have an android:defaultValue")
            }
            return PodcastDetailFragmentArgs(__argPodcast)
        }
    }
}
