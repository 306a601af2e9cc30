/*
 * Finds the row's three views once and, on each bind, sets the text, heart icon and click
 * callbacks for whichever item the recycled row now shows.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import radio.serbia.R

/**
 * A v_best_list_item_alternative row: title, subtitle and the favorite button; a tap selects it.
 */
class SelectableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.tv_title)
    private val subtitle: TextView = view.findViewById(R.id.tv_subtitle)
    private val favorite: ImageButton = view.findViewById(R.id.ib_icon_fav)

    fun bind(item: UserSelectable, isFavorite: Boolean, onFavorite: () -> Unit, onSelected: () -> Unit) {
        title.text = item.title
        subtitle.text = item.getSubTitle(null)
        // The filled heart marks a favorite; the icon is set on every bind, so a recycled row
        // never keeps the previous item's state.
        favorite.setImageResource(
            if (isFavorite) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
        favorite.setOnClickListener { onFavorite() }
        // Both listeners are replaced on each bind, so taps reach the current item's callbacks.
        itemView.setOnClickListener { onSelected() }
    }
}
