/*
 * Holds an editable copy of the favorites. The ViewModel's favorites result fills the local list,
 * drags reorder it through move, and heart taps remove a row and record its object id in
 * deleteIds. Nothing is written until Save, which passes copies of both lists to saveFavorites.
 * The ViewModel answers through uiEvent, either closing the screen or showing the error as a
 * toast.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.favoritesrecents.SelectableViewHolder
import radio.serbia.R

/**
 * The reorder favorites screen: drag a row to move it, tap its heart to delete it, Save writes
 * the new order and the deletions through ReorderFavoritesViewModel.
 */
class ReorderFavoritesFragment : Fragment(R.layout.cr_fragment_reorder_favorites) {

    /**
     * The order the adapter shows. It is replaced whenever a Success result arrives, which also
     * discards any unsaved moves.
     */
    private val favorites = ArrayList<UserSelectedEntity>()
    /**
     * Object ids of the rows removed on this screen, sent along with the order on Save.
     */
    private val deleteIds = ArrayList<Long>()

    private val adapter = object : RecyclerView.Adapter<SelectableViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SelectableViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.v_best_list_item_alternative, parent, false))

        override fun getItemCount() = favorites.size

        override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
            // Every row is bound as a favorite, so its heart acts as the delete control; the row's
            // own click does nothing.
            holder.bind(favorites[position].selectable, true, {
                val index = holder.bindingAdapterPosition
                // A holder that is being removed or animated can report NO_POSITION, and the tap
                // is then ignored instead of removing a wrong index.
                if (index == RecyclerView.NO_POSITION) return@bind
                // Removing the row and recording its id happen in one step. With favorites [A, B,
                // C], tapping B leaves [A, C] and adds B's id to deleteIds.
                deleteIds += favorites.removeAt(index).selectable.objectId
                notifyItemRemoved(index)
            }) {}
        }
    }

    fun move(from: Int, to: Int) {
        // A move is a remove followed by an insert. Moving from 0 to 2 in [A, B, C] removes A,
        // giving [B, C], then inserts it at 2, giving [B, C, A].
        favorites.add(to, favorites.removeAt(from))
        adapter.notifyItemMoved(from, to)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ReorderFavoritesViewModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.rv_list)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // Only vertical drags are enabled and the swipe directions are 0, so onSwiped is never
        // reached.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                move(from.bindingAdapterPosition, to.bindingAdapterPosition)
                // Returning true tells ItemTouchHelper the move was applied, so a long drag
                // proceeds one step per onMove.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
        }).attachToRecyclerView(list)

        view.findViewById<View>(R.id.btn_save).setOnClickListener {
            // Copies are passed, so later edits on this screen do not change the lists handed to
            // the ViewModel.
            viewModel.saveFavorites(ArrayList(deleteIds), ArrayList(favorites))
        }
        viewModel.favorites.observe(viewLifecycleOwner) {
            if (it is AppAsyncRequest.Success) {
                favorites.clear()
                favorites += it.data
                adapter.notifyDataSetChanged()
            }
        }
        viewModel.uiEvent.observe(viewLifecycleOwner) {
            when (it) {
                is ReorderFavoritesViewModel.UiEvent.CloseScreen -> parentFragmentManager.popBackStack()
                is ReorderFavoritesViewModel.UiEvent.SaveError ->
                    Toast.makeText(requireContext(), it.throwable.toString(), Toast.LENGTH_LONG).show()
            }
        }
        // Requested after the observers are attached; the result reaches the screen through
        // favorites.
        viewModel.loadFavorites()
    }
}
