/*
 * Builds the navigation action from the search screen to the podcast detail screen, carrying the
 * chosen podcast in the action's argument Bundle. Callers create it through the companion factory,
 * and being a data class gives the action value equality.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.garlano.mytuner.dataprovider.db.objects.Podcast

import java.io.Serializable

import radio.serbia.R

public class SearchFragmentDirections private constructor() {
    private data class ActionSearchFragmentToPodcastDetailFragment(
        public val argPodcast: Podcast
    ) : NavDirections {
        public override val actionId: Int = R.id.action_searchFragment_to_podcastDetailFragment

        /**
         * Builds a new Bundle on each read and stores the podcast under "argPodcast", as a
         * Parcelable if Podcast implements it, else as a Serializable, and otherwise throws.
         */
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putParcelable("argPodcast", this.argPodcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putSerializable("argPodcast", this.argPodcast as Serializable)
                } else {
                    throw UnsupportedOperationException(Podcast::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    public companion object {
        public fun actionSearchFragmentToPodcastDetailFragment(argPodcast: Podcast): NavDirections =
                ActionSearchFragmentToPodcastDetailFragment(argPodcast)
    }
}
