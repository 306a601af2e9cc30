/*
 * Shows regions in a RecyclerView, with each row giving a region's name and its station count, and
 * passes taps on a row to an optional listener. The adapter fills rows from its regions list. Each
 * view holder keeps only a weak reference back to the adapter. On a tap, the holder looks up the
 * region at its current adapter position and hands that region to the listener.
 */
package com.tordato.countryradios.screens.regions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.getWeak
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.databinding.CrRegionsItemAlternativeBinding
import radio.serbia.R
import java.lang.ref.WeakReference

class RegionsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickedListener {
        fun onItemClicked(regionData: RegionData)
    }

    /**
     * The binding's root becomes the clickable item view.
     */
    class RegionsListViewHolder(
        val binding: CrRegionsItemAlternativeBinding,
        val owner: WeakReference<RegionsListAdapter>
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                owner.get()?.let { adapter ->
                    val pos = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
                    adapter.itemClickListener?.onItemClicked(
                        adapter.regions[pos]
                    )
                }
            }
        }
    }

    var itemClickListener: ItemClickedListener? = null

    /**
     * Assigning a new list does not itself notify the adapter, so the rows only refresh when the
     * caller triggers an update.
     */
    var regions: List<RegionData> = emptyList()
    override fun getItemCount(): Int = regions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RegionsListViewHolder(
            CrRegionsItemAlternativeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            getWeak(this)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RegionsListViewHolder).run {
            val region = regions[position]
            binding.regionTitle.text = region.name
            binding.regionStationsCount.text = itemView.context.getString(R.string.TRANS_COUNT_LABEL_STATIONS, region.stationsCount.toString())
        }
    }
}
