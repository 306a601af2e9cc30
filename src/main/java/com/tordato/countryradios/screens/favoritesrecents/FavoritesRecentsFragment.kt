/*
 * Feeds two lists through one adapter class and a shared favoriteIds set. Each favorites load
 * fills its own list and rebuilds favoriteIds, then refreshes the recents so their hearts match. A
 * heart tap toggles the favorite in the ViewModel's scope and reloads the favorites, which runs
 * that chain again.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.search.openSelectable
import kotlinx.coroutines.launch
import radio.serbia.R

/**
 * The favorites and recents screen: both lists from FavoritesRecentsViewModel; a row's heart
 * toggles the favorite and reloads the favorites, a tap plays a station or opens a podcast.
 */
class FavoritesRecentsFragment : Fragment(R.layout.cr_fragment_favorites_recents) {

    private lateinit var viewModel: FavoritesRecentsViewModel
    /**
     * Media ids from the last favorites load; every row, favorite or recent, checks it to decide
     * on a filled heart.
     */
    private var favoriteIds = emptySet<String>()
    private val favorites = SelectableAdapter()
    private val recents = SelectableAdapter()

    private inner class SelectableAdapter : RecyclerView.Adapter<SelectableViewHolder>() {
        var items: List<UserSelectable> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SelectableViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.v_best_list_item_alternative, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item, item.mediaID in favoriteIds, {
                // Launched in the ViewModel's scope, so the work is tied to the ViewModel rather
                // than to this view.
                viewModel.viewModelScope.launch {
                    viewModel.toggleFavorite(item)
                    // Reloading after the toggle is what refreshes the hearts in both lists.
                    viewModel.reloadFavorites()
                }
            }) { openSelectable(item) }
        }
    }

    private fun show(list: RecyclerView, adapter: SelectableAdapter, data: LiveData<AppAsyncRequest<List<UserSelectable>>>,
                     onLoaded: (List<UserSelectable>) -> Unit = {}) {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        // Bound to the view's lifecycle, so each new view registers one observer and the old
        // observer goes away with the old view.
        data.observe(viewLifecycleOwner) {
            // Only Success is drawn; Loading and Failed leave the rows as they were.
            if (it is AppAsyncRequest.Success) {
                // Runs before the rows are swapped, so the favorite rows bind against the new
                // favoriteIds.
                onLoaded(it.data)
                adapter.items = it.data
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // NewInstanceFactory builds the ViewModel through its no-argument constructor; scoped to
        // this fragment, it outlives the recreation of the view.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(FavoritesRecentsViewModel::class.java)
        show(view.findViewById(R.id.rv_favorites), favorites, viewModel.favorites) { loaded ->
            favoriteIds = loaded.map { it.mediaID }.toSet()
            recents.notifyDataSetChanged()
        }
        show(view.findViewById(R.id.rv_recents), recents, viewModel.recents)
        viewModel.reloadFavorites()
        viewModel.reloadRecents()
    }
}
