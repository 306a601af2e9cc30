/*
 * Fans analytics calls out to every AnalyticsService in the constructor list. Each override stands
 * for one user or app action and turns it into a fixed event name, sometimes with a Bundle of
 * parameters, then sends it to the services in list order. A few overrides set a string user
 * property on each service instead of logging an event. Parameters are built before the loop, so
 * every service gets the same name and the same Bundle object. The class keeps no state beyond the
 * list, so calls can come in any order and each one is independent.
 */
package com.garlano.ituner.analytics2

import android.os.Bundle
import androidx.core.os.bundleOf
import com.garlano.coreprovider.analytics.AnalyticsService
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.Favorites
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.HomeOrNationals
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.HomeTab
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.PodcastItem
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.Podcasts
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.Preferences
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.RadioItem
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.RegionList
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.RegionListDetail
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.Search
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks.StationsList
import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch
import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch.NO_POPUP
import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY
import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME
import timber.log.Timber

/**
 * The services list is only iterated. An empty list makes every method a no-op apart from its
 * Timber line. None of the loops has a try/catch, so an exception from one service propagates to
 * the caller, and the services after it in the list do not get that event.
 */
class AnalyticsManager2Impl(private val services: List<AnalyticsService>) : AnalyticsManager2 {
    // Event parameter values are limited to 100 characters
    private fun trimEventValueParameter(value: CharSequence): CharSequence {
        // Length is counted in chars of the CharSequence. A 130-char value becomes its first 100
        // chars, indices 0 to 99, because the end index of subSequence is exclusive. A value of
        // 100 chars or fewer, including an empty one, is returned as the same object.
        if (value.length > 100) {
            return value.subSequence(0, 100)
        }
        return value
    }

    override fun acceptedBatteryPopup() {
        Timber.d("acceptedBatteryPopup()")
        for (service in services) {
            // Events without parameters pass null as the Bundle. The CMP, first-session and
            // location-permission methods further down call logEvent with the event name alone
            // instead.
            service.logEvent("V2_BATTERY_POPUP_ACCEPTED", null)
        }
    }

    override fun addedToFavorites() {
        Timber.d("addedToFavorites()")
        for (service in services) {
            service.logEvent("V2_ADDED_TO_FAVORITES", null)
        }
    }

    override fun adsSawInterstitial() {
        Timber.d("adsSawInterstitial()")
        for (service in services) {
            service.logEvent("ADS_SAW_INTERSTITIAL", null)
        }
    }

    override fun adsShowInterstitialFailed() {
        Timber.d("adsShowInterstitialFailed()")
        for (service in services) {
            service.logEvent("ADS_SHOW_INTERSTITIAL_FAILED", null)
        }
    }

    override fun canceledBatteryPopup() {
        Timber.d("canceledBatteryPopup()")
        for (service in services) {
            service.logEvent("V2_BATTERY_POPUP_CANCELED", null)
        }
    }

    override fun changedClockModeSetting(enabled: Boolean) {
        Timber.d("changedClockModeSetting($enabled)")
        // The on/off state is carried in the event name rather than in a parameter, and neither
        // name has the V2_ prefix. enabled = false logs CLOCK_MODE_DISABLED.
        val v2Event = if (enabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED"
        for (service in services) {
            service.logEvent(v2Event, null)
        }
    }

    override fun clickedBackSmartphone() {
        Timber.d("clickedBackSmartphone()")
        for (service in services) {
            service.logEvent("V2_CLICKED_BACK_SMARTPHONE", null)
        }
    }

    override fun clickedBackToolbar() {
        Timber.d("clickedBackToolbar()")
        for (service in services) {
            service.logEvent("V2_CLICKED_BACK_TOOLBAR", null)
        }
    }

    override fun clickedBatteryPreference() {
        Timber.d("clickedBatteryPreference()")
        for (service in services) {
            service.logEvent("V2_BATTERY_PREFERENCE_CLICKED", null)
        }
    }

    override fun clickedFavorites() {
        Timber.d("clickedFavorites()")
        for (service in services) {
            service.logEvent("V2_CLICKED_FAVORITES", null)
        }
    }

    override fun clickedHome() {
        Timber.d("clickedHome()")
        for (service in services) {
            service.logEvent("V2_CLICKED_HOME", null)
        }
    }

    override fun clickedHomeTab(tabName: CharSequence) {
        // The tab name is caller-supplied text of any length, so it is trimmed before both the
        // debug line and the Bundle. A 120-char name is sent under TAB_NAME as its first 100
        // chars.
        val trimmedValue = trimEventValueParameter(tabName)
        Timber.d("clickedNationalsTab() => $trimmedValue")
        // The Bundle is built once, and the same instance is passed to every service in the loop.
        val bundle = Bundle().apply {
            putCharSequence("TAB_NAME", trimmedValue)
        }
        for (service in services) {
            service.logEvent("V2_CLICKED_HOME_TAB", bundle)
        }
    }

    override fun clickedListingGrid() {
        Timber.d("clickedListingGrid()")
        for (service in services) {
            service.logEvent("V2_CLICKED_LISTING_GRID", null)
        }
    }

    override fun clickedListingList() {
        Timber.d("clickedListingList()")
        for (service in services) {
            service.logEvent("V2_CLICKED_LISTING_LIST", null)
        }
    }

    override fun clickedNationals() {
        Timber.d("clickedNationals()")
        for (service in services) {
            service.logEvent("V2_CLICKED_NATIONALS", null)
        }
    }

    override fun clickedPodcasts() {
        Timber.d("clickedPodcasts()")
        for (service in services) {
            service.logEvent("V2_CLICKED_PODCASTS", null)
        }
    }

    override fun clickedRegionList() {
        Timber.d("clickedRegionList()")
        for (service in services) {
            service.logEvent("V2_CLICKED_REGION_LIST", null)
        }
    }

    override fun clickedRegionals() {
        Timber.d("clickedRegionals()")
        for (service in services) {
            service.logEvent("V2_CLICKED_REGIONALS", null)
        }
    }

    override fun clickedSettings() {
        Timber.d("clickedSettings()")
        for (service in services) {
            service.logEvent("V2_CLICKED_SETTINGS", null)
        }
    }

    override fun clickedStations() {
        Timber.d("clickedStations()")
        for (service in services) {
            service.logEvent("V2_CLICKED_STATIONS", null)
        }
    }

    override fun clickedSuggestionsNotificationListen() {
        Timber.d("clickedSuggestionsNotificationListen()")
        for (service in services) {
            service.logEvent("NOTIF_SUGGESTED_LISTEN", null)
        }
    }

    override fun clickedSuggestionsNotificationPlayable(position: Int) {
        Timber.d("clickedSuggestionsNotificationPlayable()")
        // Only positions 1 to 4 are reported as such; anything else is reported as 0
        val safePosition = if (position in 1..4) position else 0
        for (service in services) {
            // The position goes into the event name rather than into a parameter, which gives five
            // possible names from NOTIF_SUGGESTED_PLAY_0 to NOTIF_SUGGESTED_PLAY_4. Position 3
            // logs NOTIF_SUGGESTED_PLAY_3, while 0, 5 or -2 all log NOTIF_SUGGESTED_PLAY_0.
            service.logEvent("NOTIF_SUGGESTED_PLAY_$safePosition", null)
        }
    }

    /**
     * Each consent choice has its own event name, not a shared event with a choice parameter.
     * Reports therefore count choices by event name.
     */
    override fun cmpChoseConsentAll() {
        Timber.d("cmpChoseConsentAll")
        for (service in services) {
            service.logEvent("CMP_CONSENT_ALL")
        }
    }

    override fun cmpChoseLimitedAds() {
        Timber.d("cmpChoseLimitedAds")
        for (service in services) {
            service.logEvent("CMP_LIMITED_ADS")
        }
    }

    override fun cmpChoseNonPersonalizedAds() {
        Timber.d("cmpChoseNonPersonalizedAds")
        for (service in services) {
            service.logEvent("CMP_NON_PERSONALIZED_ADS")
        }
    }

    override fun cmpChosePersonalizedAds() {
        Timber.d("cmpChosePersonalizedAds")
        for (service in services) {
            // The event name here does not follow the method name. It reads
            // CMP_ALLOW_PERSONALIZED_ADS, so search for that string when matching reports to code.
            service.logEvent("CMP_ALLOW_PERSONALIZED_ADS")
        }
    }

    override fun cmpChoseUnknown() {
        Timber.d("cmpChoseUnknown")
        for (service in services) {
            service.logEvent("CMP_UNKNOWN")
        }
    }

    override fun cmpPopupDisplayed() {
        Timber.d("cmpPopupDisplayed()")
        for (service in services) {
            service.logEvent("CMP_CONSENT_SHOW_POPUP")
        }
    }

    /**
     * Repeated-popup events end in REPOPUP, which keeps them apart from the first display logged
     * by cmpPopupDisplayed as CMP_CONSENT_SHOW_POPUP.
     */
    override fun cmpPopupRepeatedAccepted() {
        Timber.d("cmpPopupRepeatedAccepted()")
        for (service in services) {
            service.logEvent("CMP_CONSENT_ACCEPTED_REPOPUP")
        }
    }

    override fun cmpPopupRepeatedDisplayed() {
        Timber.d("cmpPopupRepeatedDisplayed()")
        for (service in services) {
            service.logEvent("CMP_CONSENT_SHOW_REPOPUP")
        }
    }

    override fun cmpPopupRepeatedRejected() {
        Timber.d("cmpPopupRepeatedRejected()")
        for (service in services) {
            service.logEvent("CMP_CONSENT_REJECTED_REPOPUP")
        }
    }

    override fun fetchedRemoteConfigParams() {
        Timber.d("fetchedRemoteConfigParams()")
        for (service in services) {
            service.logEvent("FETCHED_REMOTE_CONFIG_DATA")
        }
    }

    override fun firstSessionAnyClick(where: FirstSessionClicks) {
        Timber.d("firstSessionAnyClick: $where")

        // This when is used as a value and has no else branch, so it must cover every
        // FirstSessionClicks case, and a new case fails to compile until it gets a label here.
        // PodcastItem, RadioItem and HomeTab are matched with is because they carry data. HomeTab
        // puts its title into the label, so a title of News gives "Home tab: News".
        val whereText = when (where) {
            Favorites -> "Favorites"
            HomeOrNationals -> "Home or Nationals"
            Podcasts -> "Podcasts"
            Preferences -> "Preferences"
            RegionList -> "Region List"
            RegionListDetail -> "Region List Detail"
            Search -> "Search"
            StationsList -> "Stations (old UI)"
            is PodcastItem -> "Podcast play item"
            is RadioItem -> "Radio play item"
            is HomeTab -> "Home tab: ${where.title}"
        }

        // Only the two play-item cases yield a position. Every other case gives null, which makes
        // the let block below skip the play event entirely.
        val playPosition = when (where) {
            is PodcastItem -> where.position
            is RadioItem -> where.position
            else -> null
        }

        // A play-item click sends two events: FIRST_SESSION_PLAY first, then FIRST_SESSION_CLICK.
        // For example, a RadioItem at position 2 logs FIRST_SESSION_PLAY with
        // FIRST_SESSION_PLAY_POSITION = 2, then FIRST_SESSION_CLICK with FIRST_SESSION_CLICK_WHERE
        // = "Radio play item". Any other click logs only FIRST_SESSION_CLICK.
        playPosition?.let {
            Timber.d("firstSession play position: $it")
            val eventParams = bundleOf("FIRST_SESSION_PLAY_POSITION" to it)
            for (service in services) {
                service.logEvent("FIRST_SESSION_PLAY", eventParams)
            }
        }

        // This val is separate from the one inside let, whose scope ends with that block. The
        // click event is sent for every kind of click, with the label as its only parameter.
        val eventParams = bundleOf("FIRST_SESSION_CLICK_WHERE" to whereText)
        for (service in services) {
            service.logEvent("FIRST_SESSION_CLICK", eventParams)
        }
    }

    /**
     * The FIRST_CLICK_* events name the screen in the event itself. Top stations use the plain
     * FIRST_CLICK_PLAY_ITEM, and regions use the LOCALS suffix rather than REGIONS.
     */
    override fun firstSessionFirstClickInCustomTab() {
        Timber.d("firstSessionFirstClickInCustomTab()")
        for (service in services) {
            service.logEvent("FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB")
        }
    }

    override fun firstSessionFirstClickInLegacyStations() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        for (service in services) {
            service.logEvent("FIRST_CLICK_PLAY_ITEM_LEGACY_STATIONS")
        }
    }

    override fun firstSessionFirstClickInPodcasts() {
        Timber.d("firstSessionFirstClickInPodcasts()")
        for (service in services) {
            service.logEvent("FIRST_CLICK_PLAY_ITEM_PODCASTS")
        }
    }

    override fun firstSessionFirstClickInRegions() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        for (service in services) {
            service.logEvent("FIRST_CLICK_PLAY_ITEM_LOCALS")
        }
    }

    override fun firstSessionFirstClickInTopStations() {
        Timber.d("firstSessionFirstClickInTopStations()")
        for (service in services) {
            service.logEvent("FIRST_CLICK_PLAY_ITEM")
        }
    }

    override fun firstSessionFirstClickSearch() {
        Timber.d("firstSessionFirstClickSearch()")
        for (service in services) {
            service.logEvent("FIRST_CLICK_SEARCH")
        }
    }

    /**
     * The threshold lives in the event name and no duration parameter is sent. Deciding when 5 or
     * 10 hours have passed is left to the caller.
     */
    override fun listenedOver10Hours() {
        Timber.d("listenedOver10Hours()")
        for (service in services) {
            service.logEvent("V2_LISTENED_OVER_10_HOURS", null)
        }
    }

    override fun listenedOver5Hours() {
        Timber.d("listenedOver5Hours()")
        for (service in services) {
            service.logEvent("V2_LISTENED_OVER_5_HOURS", null)
        }
    }

    override fun openedPlayerDetail() {
        Timber.d("openedPlayerDetail()")
        for (service in services) {
            service.logEvent("OPENED_PLAYER_DETAIL", null)
        }
    }

    override fun permissionLocationGranted(branch: LocationPermissionTestBranch) {
        // This exhaustive when maps each enum constant to the suffix used in the event name. Two
        // suffixes drop words from the constant names: POPUP_AT_MAIN_ACTIVITY gives
        // LOCATION_GRANTED_POPUP_MAIN_ACTIVITY and POPUP_INSIDE_NEAR_ME gives
        // LOCATION_GRANTED_POPUP_NEAR_ME. Renaming a constant therefore leaves event names
        // unchanged, but a new constant must be added here for the code to compile.
        val branchName = when (branch) {
            NO_POPUP -> "NO_POPUP"
            POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
            POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
        }
        val eventName = "LOCATION_GRANTED_$branchName"
        for (service in services) {
            service.logEvent(eventName)
        }
    }

    override fun permissionLocationRejected(branch: LocationPermissionTestBranch) {
        // This uses the same mapping as permissionLocationGranted with a REJECTED prefix. Keep the
        // two tables in step so that granted and rejected counts share branch names.
        val branchName = when (branch) {
            NO_POPUP -> "NO_POPUP"
            POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
            POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
        }
        val eventName = "LOCATION_REJECTED_$branchName"
        for (service in services) {
            service.logEvent(eventName)
        }
    }

    override fun podcastPlayStartFailed(id: Long, hasInternet: Boolean) {
        Timber.d("podcastPlayStartFailed()")
        // The flag is sent as the text "true" or "false", not as a boolean Bundle value.
        val eventParams = bundleOf("HAS_INTERNET" to hasInternet.toString())
        for (service in services) {
            service.logEvent("V3_PODCAST_PLAY_FAILED", eventParams)
        }
    }

    override fun podcastPlayStartSuccess() {
        Timber.d("podcastPlayStartSuccess()")
        for (service in services) {
            service.logEvent("V3_PODCAST_PLAY_SUCCESS", null)
        }
    }

    override fun radioPlayStartFailed(id: Long, hasInternet: Boolean) {
        Timber.d("radioPlayStartFailed()")
        // The parameter has the same key and shape as the podcast failure, so both failure events
        // can be split by HAS_INTERNET in the same way.
        val eventParams = bundleOf("HAS_INTERNET" to hasInternet.toString())
        for (service in services) {
            service.logEvent("V3_RADIO_PLAY_FAILED", eventParams)
        }
    }

    override fun radioPlayStartSuccess() {
        Timber.d("radioPlayStartSuccess()")
        for (service in services) {
            service.logEvent("V3_RADIO_PLAY_SUCCESS", null)
        }
    }

    override fun setCurrentListingType(isGrid: Boolean) {
        // User properties are set rather than logged as events, so each call replaces the previous
        // value. isGrid = true stores "GRID" under RADIOS_LISTING_TYPE.
        val value = if (isGrid) "GRID" else "LIST"
        for (service in services) {
            service.setUserProperty("RADIOS_LISTING_TYPE", value)
        }
    }

    override fun setCurrentLocationPermission(value: String) {
        // An empty string returns before any service is called, so the CURRENT_LOCATION value set
        // earlier stays in place.
        if (value.isEmpty()) return
        for (service in services) {
            service.setUserProperty("CURRENT_LOCATION", value)
        }
    }

    override fun setFirstSessionTimestamp(timestamp: Long) {
        for (service in services) {
            // The Long is passed as decimal text because setUserProperty is given string values
            // throughout this class.
            service.setUserProperty("FIRST_SESSION_TIMESTAMP", timestamp.toString())
        }
    }

    override fun setFirstSessionVersionName(versionName: String) {
        for (service in services) {
            // The version name is stored as given, with none of the empty check that
            // setCurrentLocationPermission applies.
            service.setUserProperty("FIRST_SESSION_VERSION", versionName)
        }
    }

    override fun setUserLtv(ltv: Long) {
        for (service in services) {
            // The LTV goes out as decimal text, so 250 is stored as "250" under USER_LTV on every
            // service.
            service.setUserProperty("USER_LTV", ltv.toString())
        }
    }

    override fun showSuggestionsNotification() {
        Timber.d("showSuggestionsNotification()")
        for (service in services) {
            service.logEvent("NOTIF_SUGGESTED_SHOW_NOTIFICATION", null)
        }
    }

    override fun showedBatteryPopup() {
        Timber.d("showedBatteryPopup()")
        for (service in services) {
            service.logEvent("V2_BATTERY_POPUP_SHOWED", null)
        }
    }

    override fun stationPlayed(stationId: Long) {
        Timber.d("stationPlayed()")
        val eventParams = Bundle().apply {
            // The station id is put as a string parameter, so 42 becomes STATION_ID = "42". The
            // same Bundle then goes to every service.
            putString("STATION_ID", stationId.toString())
        }
        for (service in services) {
            service.logEvent("PLAYED_STATION", eventParams)
        }
    }

    override fun usedAlarm() {
        Timber.d("usedAlarm()")
        for (service in services) {
            service.logEvent("V2_USED_ALARM", null)
        }
    }

    override fun usedSearch() {
        Timber.d("usedSearch()")
        for (service in services) {
            service.logEvent("V2_USED_SEARCH", null)
        }
    }

    override fun viewedRegionDetail() {
        Timber.d("viewedRegionDetail()")
        // Opening a region detail and viewing the region list are separate events. Neither carries
        // a region parameter.
        for (service in services) {
            service.logEvent("V2_VIEWED_REGION_DETAIL", null)
        }
    }

    override fun viewedRegionList() {
        Timber.d("viewedRegionList()")
        for (service in services) {
            service.logEvent("V2_VIEWED_REGION_LIST", null)
        }
    }
}
