/*
 * Builds a list of playable items from a home tab. It takes the first maxItems entries, fetches
 * all their radios in one repository call, and emits Radio or Podcast objects in tab order. The
 * overload without a tab picks a tab whose type starts with RADIO_LIST_, and returns null when
 * none matches. Coroutine cancellation is checked between the steps and during the loop.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class GetRecommendedItemsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository,
) {

    companion object {
        const val DEFAULT_MAX_ITEMS: Int = 25
    }

    private suspend fun getItems(tab: HomeTabInfo, maxItems: Int): List<UserSelectable> = coroutineScope {
        val items: List<HomeTabPlayableInfo> = tab.items.take(maxItems)

        if (items.isEmpty()) {
            return@coroutineScope emptyList<UserSelectable>()
        }

        val radioIds: List<Long> = items.filterIsInstance<HomeTabPlayableInfo.RadioData>().map { it.radioId }
        ensureActive()

        // Only radio entries are looked up. Radios missing from the returned map are skipped, so
        // five entries with one unknown radio give four items.
        val radios: HashMap<Long, Radio> = contentRepository.getStationsWithIds(radioIds)

        val result = ArrayList<UserSelectable>()
        for (item in items) {
            when (item) {
                is HomeTabPlayableInfo.RadioData -> {
                    radios[item.radioId]?.let { result.add(it) }
                }

                is HomeTabPlayableInfo.PodcastData -> {
                    // Podcasts need no lookup: they are built from the tab's own data, with null
                    // passed as the third argument.
                    result.add(
                        Podcast(
                            item.podcast.id,
                            item.podcast.name,
                            null,
                            item.podcast.artistName,
                            item.podcast.artworkUrl
                        )
                    )
                }
            }
            // Check for cancellation every 50 collected items
            if (result.size % 50 == 0) {
                // This check also fires while the size stays at 0, e.g. when leading radios are
                // missing from the map.
                ensureActive()
            }
        }
        ensureActive()
        result
    }

    suspend operator fun invoke(maxItems: Int): List<UserSelectable>? = coroutineScope {
        val discoverTab: HomeTabInfo? = homeTabsRepository.getTabWithPredicate { it.type.startsWith("RADIO_LIST_") }
        ensureActive()
        if (discoverTab == null) {
            return@coroutineScope null
        }

        getItems(discoverTab, maxItems)
    }

    /** The items of the given tab. */
    suspend operator fun invoke(tab: HomeTabInfo, maxItems: Int): List<UserSelectable> = getItems(tab, maxItems)


}
