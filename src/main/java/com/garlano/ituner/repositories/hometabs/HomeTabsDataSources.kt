/*
 * Gets the home tabs either from the API server or from a JSON file in the app's files directory,
 * and turns a server tab into the domain HomeTabInfo. The file holds the server's HomeTab objects
 * exactly as Gson writes them, so it is read back with the same type.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

data class HomeTabsResult(val tabs: List<HomeTabInfo>, val source: Source) {
    enum class Source { REMOTE, FALLBACK_CACHED, FALLBACK_STATIC }
}

/**
 * Null radio or podcast lists count as empty. The playables list holds the stations first, then
 * the podcasts.
 */
fun APIResponse.HomeTab.toDomain() = HomeTabInfo(
    name,
    type,
    radioIds.orEmpty().map { HomeTabPlayableInfo.RadioData(it) } +
        podcasts.orEmpty().map { HomeTabPlayableInfo.PodcastData(it) }
)

/**
 * Blocks on the network; a failed request or an error answer is a failed Result.
 */
fun apiDataSourceGetTabs(application: Application, topStationsType: HomeTabsRepository.TopStationsType?) = runCatching {
    // A null topStationsType leaves the top_stations_type parameter out of the request.
    API.getHomeTabs(AppSettingsManager.getAppCodename(), topStationsType?.rawValue)
}

private fun cacheFile(application: Application) = File(application.filesDir, "home_tabs.json")

/**
 * Throws when nothing was cached yet.
 */
fun cacheDataSourceGetTabs(application: Application): List<APIResponse.HomeTab> =
    Gson().fromJson(cacheFile(application).readText(), object : TypeToken<List<APIResponse.HomeTab>>() {}.type)

/**
 * Each write replaces the whole file with the given tabs.
 */
fun cacheDataSourceSetTabs(application: Application, tabs: List<APIResponse.HomeTab>) =
    cacheFile(application).writeText(Gson().toJson(tabs))
