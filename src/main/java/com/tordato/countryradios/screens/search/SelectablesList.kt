/*
 * Shared helpers for fragments that show stations and podcasts through SearchAdapter, used by the
 * search and home screens. showSelectables builds the adapter and grid once. showItems pushes a
 * new item list and applies the playing highlight again. bindListingType keeps the adapter's grid
 * mode in step with the header switch, and openSelectable routes a chosen item. Each helper casts
 * the activity to MainActivity, so they only work inside that activity.
 */
package com.tordato.countryradios.screens.search

import android.content.res.Resources
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView
import com.tordato.countryradios.remoteconfig.AdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.podcasts.PodcastDetailFragment
import radio.serbia.R

/**
 * Shows stations and podcasts in the list or grid the user chose, with native ads among them
 * (SearchAdapter) and the playing one highlighted; the heart toggles a favorite, a tap goes to
 * onSelected.
 */
internal fun Fragment.showSelectables(list: RecyclerView, onSelected: (UserSelectable) -> Unit): SearchAdapter {
    val context = requireContext()
    // One span count from the remote UI config serves both the layout manager and the adapter, so
    // the spans of a row add up to a full row.
    val totalSpan = CountryRadiosApplication.getInstance().uiRemoteConfig.getTotalSpan()
    // An item takes one cell of the grid or a whole row of the list; an ad always a whole row.
    val contentSpan = object : GetContentAdsSpanSize {
        // With totalSpan 3, enableAds true gives a span of 1, so three items fit in a row, and
        // false gives 3, a whole row.
        override fun invoke(resources: Resources, enableAds: Boolean) = if (enableAds) 1 else totalSpan
    }
    val adSpan = object : GetContentAdsSpanSize {
        override fun invoke(resources: Resources, enableAds: Boolean) = totalSpan
    }
    // The !! makes a missing placeholder drawable fail here, during setup.
    val adapter = SearchAdapter(layoutInflater, AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)!!,
        totalSpan, adSpan, contentSpan, AdapterAdInterval())
    // Grid mode starts from the stored preference, which defaults to the list.
    adapter.isGridModeEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, false)
    adapter.onItemActionListener = object : SearchAdapter.OnItemActionListener {
        override fun onItemClicked(index: Int, item: UserSelectable) = onSelected(item)

        override fun onFavoriteClicked(item: UserSelectable) {
            // Each favorite tap writes the toggle through a new UserContentRepository.
            UserContentRepository().toggleFavorite(item)
        }
    }
    list.layoutManager = GridLayoutManager(context, totalSpan).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The lookup asks the adapter for each position, so different rows can take different
            // spans in the same grid.
            override fun getSpanSize(position: Int) = adapter.getSpanSize(list.resources, position)
        }
    }
    list.adapter = adapter
    (requireActivity() as MainActivity).playerState.observe(viewLifecycleOwner) { adapter.updateSelected(it.isPlaying, it.mediaId) }
    return adapter
}

/** Shows these items, the playing one highlighted. */
internal fun Fragment.showItems(adapter: SearchAdapter, items: List<UserSelectable>) {
    // After the new rows are set, the current player state is applied when there is one; with no
    // state yet, nothing is highlighted.
    adapter.setContentItems(requireContext(), items)
    (requireActivity() as MainActivity).playerState.value?.let { adapter.updateSelected(it.isPlaying, it.mediaId) }
}

/** The grid/list switch: stores the choice (ChangeListingTypeUseCase) and shows the items again in it. */
internal fun Fragment.bindListingType(view: ListingTypeAlternativeView, adapter: SearchAdapter, items: () -> List<UserSelectable>) {
    // The switch starts from the adapter's mode, which showSelectables read from the preferences.
    view.isGrid = adapter.isGridModeEnabled
    // On a change, the choice is stored, the adapter's mode is set, and the items are shown again
    // from the supplier, so the layout uses the new spans.
    view.onListingTypeChanged = { isGrid ->
        val application = MyApplication.getInstance()
        ChangeListingTypeUseCase(application, application.analyticsManager)(isGrid)
        adapter.isGridModeEnabled = isGrid
        showItems(adapter, items())
    }
}

/** Opens a podcast's detail; a station goes to the player. */
internal fun Fragment.openSelectable(item: UserSelectable) {
    val activity = requireActivity() as MainActivity
    // Podcasts are told apart by type; every other selectable is passed to the player.
    if (item is Podcast) {
        activity.openScreen(PodcastDetailFragment().apply {
            // The arguments come from SearchFragmentDirections even when this is called from
            // another screen, and the fragment is opened through MainActivity.openScreen.
            arguments = SearchFragmentDirections.actionSearchFragmentToPodcastDetailFragment(item).arguments
        })
    } else {
        activity.play(item)
    }
}
