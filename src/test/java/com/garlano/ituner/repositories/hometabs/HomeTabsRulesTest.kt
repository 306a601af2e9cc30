package com.garlano.ituner.repositories.hometabs

import android.content.Context
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeTabsRulesTest {

    /**
     * The application singleton is shared with the code under test, so its database session and
     * files dir are the ones the repository uses.
     */
    private val app = MyApplication.getInstance()

    @After
    fun clearServer() {
        System.clearProperty(API.BASE_URL_PROPERTY)
    }

    /**
     * Runs the top-stations use case for at most 5 stations and keeps only the titles, so the
     * results can be compared to database rows.
     */
    private fun topStations(repository: HomeTabsRepository) = runBlocking {
        GetRemoteTopStationsUseCase(repository, CountryContentRepository(GetLastLocationAny))(5).map { it.title }
    }

    @Test
    fun tabsComeFromTheServerThenItsCacheThenTheDefaultsAndTopStationsFallBackToTheLocalTop() {
        val session = app.daoSession
        MyTunerServerStandIn("key").use { server ->
            server.addHomeTab("Popular", HomeTabsRepository.TYPE_POPULAR_REGIONALS, listOf(2L))
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            val repository = HomeTabsRepository(app)
            val remote = repository.loadTabs(null, false)
            assertEquals(HomeTabsResult.Source.REMOTE, remote.source)
            // The single remote tab lists radio 2, so the top stations are exactly that radio.
            assertEquals(listOf(Radio.get(session, 2)!!.title), topStations(repository))
        }
        MyTunerServerStandIn("key").use { server ->
            // no tabs given: the server answers 404
            System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
            // A fresh repository with a server that has no tabs falls back to the cache file the
            // first load left behind.
            val cached = HomeTabsRepository(app).loadTabs(null, false)
            assertEquals(HomeTabsResult.Source.FALLBACK_CACHED, cached.source)
            assertEquals(listOf(HomeTabInfo("Popular", HomeTabsRepository.TYPE_POPULAR_REGIONALS, listOf(HomeTabPlayableInfo.RadioData(2)))), cached.tabs)

            // With the cache file gone, nothing is left but the fixed defaults.
            File(app.filesDir, "home_tabs.json").delete()
            val repository = HomeTabsRepository(app)
            val static = repository.loadTabs(null, true)
            assertEquals(HomeTabsResult.Source.FALLBACK_STATIC, static.source)
            // The defaults are recents, favorites, popular regionals and near me, in that order.
            assertEquals(listOf(HomeTabsRepository.TYPE_RECENTS, HomeTabsRepository.TYPE_FAVORITES,
                HomeTabsRepository.TYPE_POPULAR_REGIONALS, HomeTabsRepository.TYPE_NEAR_ME), static.tabs.map { it.type })
            // The static tabs carry no station list, so the use case falls back to the local top
            // 5, with duplicates removed.
            assertEquals(Radio.getTop(session, 5).distinct().map { it.title }, topStations(repository))
        }
    }

    @Test
    fun adsGoAtTheStartAndAfterEachIntervalOnTheirOwnGridRow() {
        val context: Context = RuntimeEnvironment.getApplication()
        val items = (1..20).toList()
        // Indices of the ad entries in the mixed list.
        fun adPositions(list: List<ItemNativeAdUnion<Int>>) = list.indices.filter { list[it] is ItemNativeAdUnion.NativeAd }
        // list: one ad, then 15 items, then the next ad
        assertEquals(listOf(0, 16), adPositions(injectAdsOnGrid({ AdvancedNativeAd(context) }, items, 0, 3, 15)))
        // a 3-column grid: the 15 items between two ads fill whole rows
        assertEquals(listOf(0, 16), adPositions(injectAdsOnGrid({ AdvancedNativeAd(context) }, items, 3, 3, 15)))
        // Ads are only inserted: the 20 items all stay, in their original order.
        assertEquals(items, injectAdsOnGrid({ AdvancedNativeAd(context) }, items, 0, 3, 15)
            .filterIsInstance<ItemNativeAdUnion.Item<Int>>().map { it.value })
    }
}
