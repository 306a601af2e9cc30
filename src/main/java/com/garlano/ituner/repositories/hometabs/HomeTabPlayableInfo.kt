/*
 * Closed set of home tab items: a radio referenced by id, or an embedded podcast response.
 */
package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.APIResponse

sealed class HomeTabPlayableInfo {
    data class RadioData(val radioId: Long) : HomeTabPlayableInfo()

    data class PodcastData(val podcast: APIResponse.APIPodcast) : HomeTabPlayableInfo()
}
