/*
 * Helpers for the near-me popup: one checks whether to ask for location permission at a location,
 * and the other maps locations 1 to 3 to analytics branches.
 */
@file:JvmName("NearMePopupRemoteConfigKt")

package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule

import kotlin.NoWhenBranchMatchedException

fun NearMePopupRemoteConfig.shouldRequestLocationPermission(
    location: Int,
    usageTracker: AppUsageTrackerModule,
): Boolean {
    // True only when the locations match and enough sessions have passed; DEFAULT passes at
    // location 2 from the first session.
    return this.popupLocation == location && usageTracker.sessionsCount >= showAtSession
}

/**
 * Values 0 and anything outside 1 to 3 throw instead of mapping.
 */
fun Int.toAnalytics() = when (this) {
    0 -> throw NullPointerException()
    1 -> AnalyticsManager2.LocationPermissionTestBranch.NO_POPUP
    2 -> AnalyticsManager2.LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY
    3 -> AnalyticsManager2.LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME
    else -> throw NoWhenBranchMatchedException()
}
