/*
 * Declares the analytics events the app can report, one method per event, with no implementation
 * here. Most calls take no arguments. The rest pass context such as a tab title, an item position,
 * a station id, a failure duration with a load-error flag, or a user value. The nested enum and
 * sealed interface give typed values for the location-permission and first-session calls.
 */
package com.garlano.ituner.analytics2

interface AnalyticsManager2 {
    /**
     * Passed to both permissionLocationRejected and permissionLocationGranted, so each outcome is
     * reported together with the branch it happened in.
     */
    enum class LocationPermissionTestBranch {NO_POPUP, POPUP_AT_MAIN_ACTIVITY, POPUP_INSIDE_NEAR_ME}

    fun clickedHome()
    fun clickedRegionals()
    fun clickedNationals()
    fun clickedFavorites()
    fun clickedListingList()
    fun clickedListingGrid()
    fun clickedRegionList()
    fun clickedStations()
    fun clickedSettings()
    fun clickedPodcasts()
    fun viewedRegionList()
    fun viewedRegionDetail()
    fun clickedBatteryPreference()
    fun acceptedBatteryPopup()
    fun canceledBatteryPopup()
    fun showedBatteryPopup()
    fun addedToFavorites()
    fun usedSearch()
    fun listenedOver10Hours()
    fun usedAlarm()
    fun changedClockModeSetting(enabled: Boolean)
    fun showSuggestionsNotification()
    fun clickedSuggestionsNotificationPlayable(position: Int)
    fun clickedSuggestionsNotificationListen()
    fun clickedBackToolbar()
    fun clickedHomeTab(title: CharSequence)
    fun clickedBackSmartphone()
    fun setCurrentListingType(list: Boolean)
    fun openedPlayerDetail()
    fun permissionLocationRejected(branch: LocationPermissionTestBranch)
    fun permissionLocationGranted(branch: LocationPermissionTestBranch)
    fun listenedOver5Hours()
    fun setCurrentLocationPermission(permission: String)
    fun fetchedRemoteConfigParams()
    fun radioPlayStartSuccess()
    fun podcastPlayStartSuccess()
    /**
     * Failure calls carry a duration in milliseconds and an isLoadError flag, while the matching
     * success calls take no arguments.
     */
    fun radioPlayStartFailed(durationMs: Long, isLoadError: Boolean)
    fun podcastPlayStartFailed(durationMs: Long, isLoadError: Boolean)
    fun setUserLtv(ltv: Long)
    fun stationPlayed(stationId: Long)

    // ADS TRACKING
    fun adsShowInterstitialFailed()
    fun adsSawInterstitial()

    // FirstSession_*
    fun setFirstSessionTimestamp(timestamp: Long)
    fun setFirstSessionVersionName(versionName: String)
    /**
     * Takes any first-session click as a FirstSessionClicks value, unlike the
     * firstSessionFirstClick methods below, which each name a single target.
     */
    fun firstSessionAnyClick(click: FirstSessionClicks)
    fun firstSessionFirstClickSearch()
    fun firstSessionFirstClickInCustomTab()
    fun firstSessionFirstClickInRegions()
    fun firstSessionFirstClickInPodcasts()
    fun firstSessionFirstClickInTopStations()
    fun firstSessionFirstClickInLegacyStations()

    // CMP
    fun cmpPopupDisplayed()
    fun cmpPopupRepeatedDisplayed()
    fun cmpPopupRepeatedAccepted()
    fun cmpPopupRepeatedRejected()
    fun cmpChoseUnknown()
    fun cmpChoseNonPersonalizedAds()
    fun cmpChosePersonalizedAds()
    fun cmpChoseConsentAll()
    fun cmpChoseLimitedAds()

    /**
     * Sealed, so a when over these values can be exhaustive without an else branch. The three data
     * classes carry a tab title or an item position, and the objects carry no data.
     */
    sealed interface FirstSessionClicks {
        object HomeOrNationals : FirstSessionClicks
        object Podcasts : FirstSessionClicks
        object Favorites : FirstSessionClicks
        object Search : FirstSessionClicks
        data class HomeTab(val title: String) : FirstSessionClicks
        data class RadioItem(val position: Int) : FirstSessionClicks
        data class PodcastItem(val position: Int) : FirstSessionClicks
        object StationsList : FirstSessionClicks
        object RegionList : FirstSessionClicks
        object RegionListDetail : FirstSessionClicks
        object Preferences : FirstSessionClicks
    }
}
