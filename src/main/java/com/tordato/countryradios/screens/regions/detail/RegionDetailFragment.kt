/*
 * Lists up to 200 stations of one region. They are read synchronously from AppContentRepository
 * when the view is created, so there is no loading phase. newInstance puts the region id and name
 * under argRegionId and argRegionName, and they are read back through RegionDetailFragmentArgs.
 * One UserContentRepository instance answers isFavorite at bind time and also performs the toggle,
 * and the tapped row is then bound again.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.screens.favoritesrecents.SelectableViewHolder
import com.tordato.countryradios.screens.main.MainActivity
import radio.serbia.R

/**
 * The stations of one region (RegionDetailFragmentArgs); a row's heart toggles the favorite, a tap
 * plays the station.
 */
class RegionDetailFragment : Fragment(R.layout.cr_fragment_home_tab_item) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = RegionDetailFragmentArgs.fromBundle(requireArguments())
        val userContent = UserContentRepository()
        val stations = AppContentRepository(MyApplication.getInstance().daoSession, userContent, GetLastLocationAny)
            .getStationsFromRegion(args.argRegionId, 200)
        val list = view.findViewById<RecyclerView>(R.id.rv_list)
        // The stations are already loaded at this point, so the loading indicator is hidden at
        // once and never shown.
        view.findViewById<View>(R.id.pb_loading).visibility = View.GONE
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = object : RecyclerView.Adapter<SelectableViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                SelectableViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.v_best_list_item_alternative, parent, false))

            // The station list is fixed for the life of this view; only each station's favorite
            // state changes afterwards.
            override fun getItemCount() = stations.size

            override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
                val station = stations[position]
                holder.bind(station, userContent.isFavorite(station), {
                    userContent.toggleFavorite(station)
                    // Binding the row again reads isFavorite again, so the heart shows the toggled
                    // state. The position is read at click time, from the holder that was tapped.
                    notifyItemChanged(holder.bindingAdapterPosition)
                }) { (requireActivity() as MainActivity).play(station) }
            }
        }
        // The activity title becomes the region name taken from the arguments.
        requireActivity().title = args.argRegionName
    }

    companion object {
        fun newInstance(region: RegionData) = RegionDetailFragment().apply {
            arguments = bundleOf("argRegionId" to region.id, "argRegionName" to region.name)
        }
    }
}
