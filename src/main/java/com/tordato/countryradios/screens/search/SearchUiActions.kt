/*
 * Sealed set of search-screen UI events: picking a result item, or asking for more results of one
 * content type.
 */
package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

internal sealed class SearchUiActions {

    data class SelectedListItem(val item: UserSelectable) : SearchUiActions()

    data class ShowMoreResults(val contentType: Int) : SearchUiActions()
}
