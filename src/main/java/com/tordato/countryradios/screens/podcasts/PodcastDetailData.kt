/*
 * Holds a podcast's description and its episode list, which may be null.
 */
package com.tordato.countryradios.screens.podcasts

import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode

data class PodcastDetailData(
    val description: String,
    val episodes: List<PodcastEpisode>?
)
