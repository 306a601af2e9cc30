/*
 * Builds the home screen. The tab content layout is added into home_tab_content, the list comes
 * from showSelectables, and the header opens search or switches between grid and list. Tabs are
 * loaded from HomeTabsRepository on the IO dispatcher inside the ViewModel's scope. Then one
 * button per tab is added and the first tab is shown. showTab picks a LiveData by tab type and
 * observes it after detaching the previous one, so only the chosen tab updates items and the list.
 */
package com.tordato.countryradios.screens.stations

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.favoritesrecents.FavoritesRecentsViewModel
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.search.SearchAdapter
import com.tordato.countryradios.screens.search.SearchFragment
import com.tordato.countryradios.screens.search.bindListingType
import com.tordato.countryradios.screens.search.openSelectable
import com.tordato.countryradios.screens.search.showItems
import com.tordato.countryradios.screens.search.showSelectables
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import radio.serbia.R

/**
 * MainActivity's home: the header (a tap on its search bar opens the search screen, its bar
 * switches grid and list), one button per home tab (HomeTabsRepository) and the chosen tab's
 * stations: recents, favorites, near me, the top stations of a top tab, or another tab's own items.
 */
class StationsFragment : Fragment(R.layout.cr_fragment_stations) {

    /**
     * These three are set at the start of onViewCreated, and showTab relies on them being set.
     */
    private lateinit var viewModel: FavoritesRecentsViewModel
    private lateinit var tabContent: CrFragmentHomeTabItemBinding
    private lateinit var adapter: SearchAdapter
    /**
     * The LiveData currently observed, kept so the next showTab can detach it before observing
     * another.
     */
    private var shown: LiveData<AppAsyncRequest<List<UserSelectable>>>? = null
    /**
     * The items of the shown tab; the grid/list switch also reads them to redraw.
     */
    private var items: List<UserSelectable> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(FavoritesRecentsViewModel::class.java)
        val container = view.findViewById<ViewGroup>(R.id.home_tab_content)
        tabContent = CrFragmentHomeTabItemBinding.inflate(layoutInflater, container).also { container.addView(it.root) }
        tabContent.tvEmpty.setText(R.string.screens_nothing_here)
        // Selecting an item goes straight to openSelectable here, with no LiveData step as in the
        // search screen.
        adapter = showSelectables(tabContent.rvList, ::openSelectable)
        val header = view.findViewById<MainActivityDynamicHeader>(R.id.main_header)
        header.setOnSearchClickListener { (requireActivity() as MainActivity).openScreen(SearchFragment()) }
        bindListingType(header.listingType, adapter) { items }

        // The tabs load in the ViewModel's scope, which can outlive the view; this is why
        // getView() is checked below.
        viewModel.viewModelScope.launch {
            val tabs = withContext(Dispatchers.IO) { MyApplication.getInstance().homeTabsRepository.loadTabs(null, false).tabs }
            // If the view was destroyed while the tabs were loading, the result is dropped.
            val tabBar = getView()?.findViewById<LinearLayout>(R.id.home_tabs) ?: return@launch
            tabs.forEach { tab ->
                tabBar.addView(Button(tabBar.context).apply {
                    text = tab.name
                    setOnClickListener { showTab(tab) }
                })
            }
            // The first tab is shown at once; with no tabs, no buttons are added and the list
            // stays empty.
            tabs.firstOrNull()?.let { showTab(it) }
        }
    }

    private fun showTab(tab: HomeTabInfo) {
        // Detaching first means a slower, earlier tab cannot overwrite items after the user
        // switches tabs.
        shown?.removeObservers(viewLifecycleOwner)
        // Recents and favorites reuse the ViewModel's LiveData and request a reload. Near me is
        // read at once and wrapped as an immediate Success, so no loading state appears. Any other
        // type is passed to loadRecommended with the tab itself.
        val data = when (tab.type) {
            HomeTabsRepository.TYPE_RECENTS -> viewModel.recents.also { viewModel.reloadRecents() }
            HomeTabsRepository.TYPE_FAVORITES -> viewModel.favorites.also { viewModel.reloadFavorites() }
            HomeTabsRepository.TYPE_NEAR_ME -> MutableLiveData<AppAsyncRequest<List<UserSelectable>>>(AppAsyncRequest.Success(
                AppContentRepository(MyApplication.getInstance().daoSession, UserContentRepository(), GetLastLocationAny).getNearMeStations()))
            else -> viewModel.recommended.also { viewModel.loadRecommended(tab) }
        }
        shown = data
        data.observe(viewLifecycleOwner) {
            // The spinner follows Loading, while items and the empty message change only on
            // Success.
            tabContent.pbLoading.visibility = if (it is AppAsyncRequest.Loading) View.VISIBLE else View.GONE
            if (it is AppAsyncRequest.Success) {
                items = it.data
                showItems(adapter, items)
                tabContent.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
