/*
 * Drives the search screen from the header's text field. Each text change runs
 * SearchRepository.search for up to MAX_RESULTS stations and podcasts, and searchRegions for
 * regions, and both lists are redrawn. The selectables list is built by showSelectables. A
 * selection goes through uiActions, a LiveData observed with the view lifecycle, to
 * openSelectable. results keeps the last search, so the grid/list switch can redraw it without
 * searching again.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function1
import com.garlano.ituner.MyApplication
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.regions.RegionsListAdapter
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import radio.serbia.R

/**
 * The search screen: the regions, stations and podcasts whose names hold every typed word, the
 * latter in the chosen list or grid; a region or a podcast opens its detail, a station plays.
 */
class SearchFragment : Fragment(R.layout.cr_fragment_search) {

    private val uiActions = MutableLiveData<SearchUiActions>()
    /**
     * The latest search results, empty until the text first changes; the item supplier given to
     * bindListingType reads this.
     */
    private var results: List<UserSelectable> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val header = view.findViewById<SearchDynamicHeaderView>(R.id.search_header)
        // Selections are posted to uiActions rather than handled directly, so they reach
        // openSelectable only while the view's lifecycle is active.
        val adapter = showSelectables(view.findViewById(R.id.rv_list)) { uiActions.value = SearchUiActions.SelectedListItem(it) }
        bindListingType(header.listingType, adapter) { results }
        uiActions.observe(viewLifecycleOwner, ObserverFunctionAdapter(object : Function1<Any?, Unit> {
            override fun invoke(action: Any?) {
                // Only SelectedListItem actions are handled; any other value is ignored.
                if (action is SearchUiActions.SelectedListItem) openSelectable(action.item)
            }
        }))
        val repository = SearchRepository(MyApplication.getInstance().daoSession, GetLastLocationAny)
        val regions = RegionsListAdapter()
        regions.itemClickListener = object : RegionsListAdapter.ItemClickedListener {
            override fun onItemClicked(regionData: RegionData) =
                (requireActivity() as MainActivity).openScreen(RegionDetailFragment.newInstance(regionData))
        }
        val regionsList = view.findViewById<RecyclerView>(R.id.rv_regions)
        regionsList.layoutManager = LinearLayoutManager(view.context)
        regionsList.adapter = regions
        header.getEditText().doAfterTextChanged { query ->
            results = repository.search(query.toString(), MAX_RESULTS)
            showItems(adapter, results)
            regions.regions = repository.searchRegions(query.toString())
            regions.notifyDataSetChanged()
        }
        // Back pops this fragment from the parent's back stack.
        header.getBackButton().setOnClickListener { parentFragmentManager.popBackStack() }
    }

    companion object {
        private const val MAX_RESULTS = 50
    }
}
