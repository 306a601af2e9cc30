/*
 * Routes recent and favorite operations for radios, podcasts and podcast episodes through one
 * conversion to a top-level item, so an episode is recorded against its podcast. Items with no
 * top-level form are dropped: writes do nothing and queries return false. Turning a favorite on
 * also reports an analytics event.
 */
package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

class RecentFavoritesUseCase(
    private val userContentRepository: UserContentRepository,
    private val podcastsRepository: PodcastsRepository,
    private val analyticsManager: AnalyticsManager2
) {

    /**
     * Radios and podcasts pass through unchanged, an episode is replaced by the local podcast
     * looked up by its podcastId, and any other type yields null.
     */
    private fun convertToTopLevelUserSelectable(originalUserSelectable: UserSelectable): UserSelectable? {
        return when (originalUserSelectable) {
            is Radio -> originalUserSelectable
            is Podcast -> originalUserSelectable
            is PodcastEpisode -> podcastsRepository.getLocalPodcast(originalUserSelectable.podcastId)
            else -> null
        }
    }

    fun createRecent(userSelectable: UserSelectable) {
        val currentTopLevel = convertToTopLevelUserSelectable(userSelectable) ?: return
        userContentRepository.createRecent(currentTopLevel)
    }

    fun isFavorite(userSelectable: UserSelectable): Boolean {
        val currentTopLevel = convertToTopLevelUserSelectable(userSelectable) ?: return false
        return userContentRepository.isFavorite(currentTopLevel)
    }

    fun isRecent(userSelectable: UserSelectable): Boolean {
        val currentTopLevel = convertToTopLevelUserSelectable(userSelectable) ?: return false
        return userContentRepository.isRecent(currentTopLevel)
    }

    /**
     * Analytics is reported only when isFavorite is true, after the repository write, so clearing
     * a favorite reports nothing.
     */
    fun setIsFavorite(userSelectable: UserSelectable, isFavorite: Boolean) {
        val currentTopLevel = convertToTopLevelUserSelectable(userSelectable) ?: return
        userContentRepository.setIsFavorite(currentTopLevel, isFavorite)

        if (isFavorite) {
            analyticsManager.addedToFavorites()
        }
    }

    /**
     * Returns the favorite state the repository reports after toggling, or false when the item has
     * no top-level form; analytics fires only when the result is true.
     */
    fun toggleFavoriteSync(userSelectable: UserSelectable): Boolean {
        val currentTopLevel = convertToTopLevelUserSelectable(userSelectable) ?: return false
        val isFavorite = userContentRepository.toggleFavorite(currentTopLevel)

        if (isFavorite) {
            analyticsManager.addedToFavorites()
        }

        return isFavorite
    }
}
