/*
 * Lists the regions. RegionsListViewModel is built with a CountryContentRepository that uses
 * GetLastLocationAny. Its regionsList drives both the spinner and the adapter's contents. Tapping
 * a row asks MainActivity to open a RegionDetailFragment built from that region.
 */
package com.tordato.countryradios.screens.regions

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import radio.serbia.R

/**
 * The regions list from RegionsListViewModel; a tap opens the region's stations.
 */
class RegionsListFragment : Fragment(R.layout.cr_fragment_home_tab_item) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this, RegionsListViewModel.Factory(CountryContentRepository(GetLastLocationAny)))
            .get(RegionsListViewModel::class.java)
        val adapter = RegionsListAdapter()
        adapter.itemClickListener = object : RegionsListAdapter.ItemClickedListener {
            override fun onItemClicked(regionData: RegionData) {
                (requireActivity() as MainActivity).openScreen(RegionDetailFragment.newInstance(regionData))
            }
        }
        val list = view.findViewById<RecyclerView>(R.id.rv_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // Only Success replaces the rows. Loading shows the spinner, and any other state leaves
        // the previous rows in place.
        viewModel.regionsList.observe(viewLifecycleOwner) {
            view.findViewById<View>(R.id.pb_loading).visibility = if (it is AppAsyncRequest.Loading) View.VISIBLE else View.GONE
            if (it is AppAsyncRequest.Success) {
                adapter.regions = it.data
                // The whole list is redrawn because the regions are swapped wholesale, with no
                // per-item change information.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
