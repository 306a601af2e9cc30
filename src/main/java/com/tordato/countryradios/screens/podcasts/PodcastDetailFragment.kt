/*
 * Builds one podcast's screen. The podcast comes from the fragment arguments and is handed to
 * PodcastDetailViewModel's factory. The factory's detailRequest then fills the description and the
 * episode grid. The grid asks the adapter for each row's span, so rows can take different widths.
 * MainActivity's playerState is applied on every change, and again right after new episodes
 * arrive, because setContentItems replaces the rows and the highlight has to be set on them again.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.main.MainActivity
import radio.serbia.R

/**
 * One podcast (PodcastDetailFragmentArgs): its description and episodes from PodcastDetailViewModel;
 * a tapped episode goes to the player, the playing one is highlighted.
 */
class PodcastDetailFragment : Fragment(R.layout.cr_fragment_podcast_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val podcast = PodcastDetailFragmentArgs.fromBundle(requireArguments()).argPodcast
        // The factory carries the podcast into the ViewModel, so the ViewModel is built with it
        // once and kept across configuration changes of this fragment.
        val viewModel = ViewModelProvider(this, PodcastDetailViewModel.Factory(podcast)).get(PodcastDetailViewModel::class.java)
        val adapter = PodcastDetailAdapter(view.context)
        adapter.onItemActionListener = object : PodcastDetailAdapter.OnItemActionListener {
            override fun onItemClicked(item: PodcastEpisode) = (requireActivity() as MainActivity).play(item)
        }
        val list = view.findViewById<RecyclerView>(R.id.rv_list)
        // The total span is a resource integer, and each position asks the adapter for its own
        // share of that total.
        list.layoutManager = GridLayoutManager(view.context, resources.getInteger(R.integer.v_best_span_total)).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = adapter.getSpanSize(list.resources, position)
            }
        }
        list.adapter = adapter
        val playerState = (requireActivity() as MainActivity).playerState
        // Observing with viewLifecycleOwner ties the subscription to the view, so it stops when
        // the view is destroyed.
        playerState.observe(viewLifecycleOwner) { adapter.updateSelected(it.isPlaying, it.mediaId) }
        requireActivity().title = podcast.title
        val description = view.findViewById<TextView>(R.id.tv_description)
        viewModel.detailRequest.observe(viewLifecycleOwner) {
            // The spinner shows only while the request is Loading; Success and Failed both hide
            // it.
            view.findViewById<View>(R.id.pb_loading).visibility = if (it is AppAsyncRequest.Loading) View.VISIBLE else View.GONE
            when (it) {
                is AppAsyncRequest.Success -> {
                    description.text = it.data.description
                    // A null episode list becomes an empty one, so the grid is cleared rather than
                    // left unchanged.
                    adapter.setContentItems(view.context, it.data.episodes.orEmpty())
                    // setContentItems replaces the rows, so the current player state is applied
                    // again. Without this, the playing episode would stay unhighlighted until the
                    // next playerState change.
                    playerState.value?.let { state -> adapter.updateSelected(state.isPlaying, state.mediaId) }
                }
                is AppAsyncRequest.Failed -> description.text = it.error.message
                else -> Unit
            }
        }
    }
}
