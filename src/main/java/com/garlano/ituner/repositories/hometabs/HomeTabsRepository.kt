/*
 * Supplies the home screen tabs, preferring a server response, then a locally cached copy, then a
 * fixed list of four empty tabs. The latest outcome is kept in a volatile field. The first call to
 * any public method fills it lazily from the cache or the defaults, so lookups by type or
 * predicate always have tabs to search. loadTabs replaces that field with whichever source it ends
 * up using. It also writes successful server responses back to the cache.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.APIResponse
import timber.log.Timber

class HomeTabsRepository(private val application: Application) {

    /**
     * Wraps a raw string, so equality follows rawValue. The companion lists known values, but any
     * string can be wrapped.
     */
    data class TopStationsType(val rawValue: String) {
        companion object {
            val AUTO = TopStationsType("AUTO")
            val BY_GEOLOCATION_STATE = TopStationsType("BY_GEOLOCATION_STATE")
            val NATIONAL = TopStationsType("NATIONAL")
            val NATIONAL3_STATE = TopStationsType("NATIONAL3_STATE")
            val STATE3_NATIONAL3_PODCAST3 = TopStationsType("STATE3_NATIONAL3_PODCAST3")
        }
    }

    /**
     * Volatile so that a value stored inside the synchronized block in lazyInitCache is visible to
     * threads that read it without the lock.
     */
    @Volatile
    private var result: HomeTabsResult? = null

    private fun getDefaultTabs() = run {
        listOf(
            HomeTabInfo(application.getString(R.string.TRANS_HOME_HEADER_RECENTS), TYPE_RECENTS, emptyList()),
            HomeTabInfo(application.getString(R.string.TRANS_HOME_HEADER_FAVORITES), TYPE_FAVORITES, emptyList()),
            HomeTabInfo(
                application.getString(R.string.TRANS_HOME_HEADER_TOP),
                TYPE_POPULAR_REGIONALS,
                emptyList()
            ),
            HomeTabInfo(application.getString(R.string.TRANS_HOME_HEADER_NEAR_ME), TYPE_NEAR_ME, emptyList())
        )
    }

    private fun getFromServer(topStationsType: TopStationsType?): Result<List<APIResponse.HomeTab>> {
        return apiDataSourceGetTabs(application, topStationsType)
    }

    /**
     * Read failures are logged and returned as null, which callers treat the same as an absent
     * cache.
     */
    private fun getLocalCache(): List<HomeTabInfo>? {
        return runCatching { cacheDataSourceGetTabs(application) }
            .onFailure { Timber.e(it, "Home tabs: local cache error") }
            .getOrNull()
            ?.map { it.toDomain() }
    }

    /**
     * Double-checked: the unlocked test skips the lock once the field is set. The second test
     * inside the lock stops a thread that waited on it from overwriting a value another thread
     * just stored.
     */
    private fun lazyInitCache() {
        if (result == null) {
            synchronized(this) {
                if (result != null) return
                val cached = getLocalCache()
                result = if (cached != null) {
                    HomeTabsResult(cached, HomeTabsResult.Source.FALLBACK_CACHED)
                } else {
                    HomeTabsResult(getDefaultTabs(), HomeTabsResult.Source.FALLBACK_STATIC)
                }
            }
        }
    }

    private fun setLocalCache(tabs: List<APIResponse.HomeTab>) {
        cacheDataSourceSetTabs(application, tabs)
    }

    fun getTabWithPredicate(predicate: (HomeTabInfo) -> Boolean): HomeTabInfo? {
        lazyInitCache()
        return result?.tabs?.firstOrNull(predicate)
    }

    fun getTabWithType(type: String): HomeTabInfo? {
        lazyInitCache()
        // The non-null assertion relies on lazyInitCache, which always leaves result set, and no
        // code assigns null afterward.
        return result!!.tabs.firstOrNull { it.type == type }
    }

    fun loadTabs(topStationsType: TopStationsType?, forceReload: Boolean): HomeTabsResult {
        lazyInitCache()

        // Only a remote result counts as fresh. A cached or static fallback triggers a new server
        // request even when forceReload is false.
        if (!forceReload) {
            val cachedResult = result
            if (cachedResult?.source == HomeTabsResult.Source.REMOTE) {
                return cachedResult
            }
        }

        val fromServer = getFromServer(topStationsType)
        if (fromServer.isSuccess) {
            val tabs: List<APIResponse.HomeTab> = fromServer.getOrThrow()
            setLocalCache(tabs)
            val tabsResult = HomeTabsResult(tabs.map { it.toDomain() }, HomeTabsResult.Source.REMOTE)
            result = tabsResult
            return tabsResult
        } else {
            Timber.d("Home tabs request failed: ${fromServer.exceptionOrNull()}")
        }

        // The cache is read again here, so a failed request returns whatever the last successful
        // load stored.
        getLocalCache()?.let { homeTabInfo ->
            return HomeTabsResult(homeTabInfo, HomeTabsResult.Source.FALLBACK_CACHED).also {
                result = it
            }
        }
        return HomeTabsResult(getDefaultTabs(), HomeTabsResult.Source.FALLBACK_STATIC).also { result = it }
    }

    companion object {
        const val TYPE_RECENTS = "RECENTS"
        const val TYPE_FAVORITES = "FAVORITES"
        const val TYPE_POPULAR_MYTUNER = "COUNTRY_TOP"
        const val TYPE_POPULAR_REGIONALS = "REGIONAL_APP_COUNTRY_TOP"
        const val TYPE_NEAR_ME = "NEAR_ME"
    }
}
