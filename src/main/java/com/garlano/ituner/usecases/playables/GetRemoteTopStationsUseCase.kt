/*
 * Builds a list of popular playables for a caller, taking them from the "REGIONAL_APP_COUNTRY_TOP"
 * home tab first and falling back to the content repository's top stations. The tab's items are
 * cut to maxItems. Radio ids are resolved in one batch lookup, while podcasts are built straight
 * from tab data, and tab order is kept. Cancellation is checked between the steps so a cancelled
 * caller stops early.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import timber.log.Timber

class GetRemoteTopStationsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository
) {
    suspend operator fun invoke(maxItems: Int): List<UserSelectable> = coroutineScope {
        return@coroutineScope loadPopularRadios(maxItems)
    }

    private suspend fun loadCustomPlayables(tabType: String, maxItems: Int): List<UserSelectable> =
        coroutineScope {
            val customTab = homeTabsRepository.getTabWithType(tabType) ?: run {
                Timber.d("Tab not found: $tabType")
                return@coroutineScope emptyList()
            }
            // The limit applies before any filtering, so items that are dropped later still count
            // toward maxItems, and the result can be shorter than maxItems.
            val tabItems = customTab.items.take(maxItems)
            if (tabItems.isEmpty()) return@coroutineScope emptyList()

            val radiosToQuery = tabItems.filterIsInstance<HomeTabPlayableInfo.RadioData>()
            val radioIds = radiosToQuery.map { it.radioId }
            ensureActive()

            // Stations absent from this map are skipped below: 10 tab items holding 2 unknown
            // radio ids yield 8 entries.
            val radiosMap = contentRepository.getStationsWithIds(radioIds)
            val itemsList = mutableListOf<UserSelectable>()
            tabItems.forEach { item ->
                when (item) {
                    is HomeTabPlayableInfo.PodcastData -> {
                        itemsList += Podcast(
                            item.podcast.id,
                            item.podcast.name,
                            null,
                            item.podcast.artistName,
                            item.podcast.artworkUrl
                        )
                    }
                    is HomeTabPlayableInfo.RadioData -> {
                        val station = radiosMap[item.radioId]
                        if (station != null) {
                            itemsList += station
                        }
                    }
                    else -> Unit
                }
                // Check for cancellation every 50 collected items
                if (itemsList.size % 50 == 0) {
                    ensureActive()
                }
            }
            ensureActive()
            return@coroutineScope itemsList
        }

    private suspend fun loadPopularRadios(maxItems: Int): List<UserSelectable> = coroutineScope {
        val customList = loadCustomPlayables("REGIONAL_APP_COUNTRY_TOP", maxItems)
        ensureActive()
        // An empty custom list triggers the fallback. This happens when the tab is missing, the
        // tab is empty, or no items resolve.
        if (customList.isEmpty()) loadPopularRadiosFromMytuner(maxItems = maxItems)
        else customList
    }

    /**
     * distinct() drops duplicates and keeps first occurrences, so the result may hold fewer than
     * maxItems.
     */
    private fun loadPopularRadiosFromMytuner(
        maxItems: Int
    ): List<UserSelectable> =
        contentRepository.getTopStations(maxItems).distinct()
}
