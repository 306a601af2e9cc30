/*
 * Saves the user's choice between grid and list layouts, sends a change event, then reports the
 * choice to analytics with one call per layout.
 */
package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import radio.serbia.R

class ChangeListingTypeUseCase(
    private val application: Application,
    private val analyticsManager: AnalyticsManager2
) {

    operator fun invoke(isGrid: Boolean) {
        // The preference is written first, so it already holds the new value when the event is
        // sent.
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_best_list_is_grid, isGrid)
        EventsHelper.sendEvent(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

        if (isGrid) {
            analyticsManager.clickedListingGrid()
        } else {
            analyticsManager.clickedListingList()
        }
    }
}
