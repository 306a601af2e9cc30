/*
 * Shows a podcast's episodes in a RecyclerView grid with native ads mixed in, and highlights the
 * episode that is playing. The base adapter holds the items; injectNativeAds passes them, with an
 * ad factory and span values, to injectAdsOnGrid. Binding reads each episode through
 * getContentItem. updateSelected searches itemsUnion for a media id and rebinds the old and new
 * rows, and onContentItemsChanged clears that index and rereads the location used for subtitles.
 * Each ListViewHolder keeps only a weak reference back to the adapter.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.garlano.android.weak
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

import radio.serbia.R

class PodcastDetailAdapter(context: Context) : ContentNativeAdsAdapter<PodcastEpisode>() {
    interface OnItemActionListener {
        fun onItemClicked(item: PodcastEpisode)
    }

    /**
     * Location use case, called at construction and again on every content change.
     */
    private val getLocation = GetLastLocationAny
    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    private val itemPlaceholder: Drawable = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)!!

    var onItemActionListener: OnItemActionListener? = null

    /**
     * Index into itemsUnion, which holds ads as well as episodes, of the playing episode; -1 means
     * none. It is compared directly with the bind position.
     */
    private var currentlyPlayingIndex: Int = -1
    private var location: UserLocation? = getLocation()

    override fun getAdSpanSize(resources: Resources): Int {
        return resources.getInteger(R.integer.v_best_span_ad_list)
    }


    override fun getContentSpanSize(resources: Resources): Int {
        return resources.getInteger(R.integer.v_best_span_item_list)
    }

    override fun getContentViewType(): Int = 1

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val itemView = layoutInflater.inflate(R.layout.cr_podcast_episode_alternative, parent, false)
                // The holder gets a weak reference so it does not keep the adapter alive.
                ListViewHolder(itemView, weak(this))
            }
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    override fun injectNativeAds(context: Context, items: List<PodcastEpisode>): List<ItemNativeAdUnion<PodcastEpisode>> {
        val provideNative = {
            AdvancedNativeAd(context)
                .apply {
                    setLayoutResource(R.layout.v_best_native_ad_small_v4)
                }
        }
        // The ad span passed here comes from the same integer resource that getAdSpanSize returns.
        return injectAdsOnGrid(
            provideNative,
            items,
            0,
            context.resources.getInteger(R.integer.v_best_span_ad_list),
            context.resources.getInteger(R.integer.v_best_span_ad_interval)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getContentItem(position)

        if (item != null) {
            when (holder) {
                is ListViewHolder -> {
                    val title = item.title
                    // The location is read through the holder's weak reference, so the subtitle is
                    // built with null once the adapter is gone or while no location is known.
                    val description = item.getSubTitle(holder.adapter.get()?.location)
                    val imageURL = item.imageURL

                    holder.tvTitle.text = title
                    holder.tvSubtitle.text = description

                    if (holder.ivIcon != null) {
                        // Cancel any pending load for this recycled view and reset it first, so an
                        // earlier item's image cannot land on this row; an empty URL leaves just
                        // the placeholder.
                        Picasso.get().cancelRequest(holder.ivIcon)
                        holder.ivIcon.setImageDrawable(itemPlaceholder)
                        if (imageURL.isNotEmpty()) {
                            Picasso.get()
                                .load(imageURL)
                                .tag(holder.itemView.context)
                                .placeholder(itemPlaceholder)
                                .error(itemPlaceholder)
                                .into(holder.ivIcon)
                        }
                    }
                }
            }
        }

        // Force square layout for item
        (holder.itemView as? SquareRelativeLayout)?.let { squareRelativeLayout ->
            val resources = holder.itemView.resources
            // The ratio is the reciprocal of the content span; for example, a span of 2 gives 0.5.
            squareRelativeLayout.setRatio(1f / getContentSpanSize(resources))
        }

        // Selection is set again on every bind, so a recycled view never keeps another row's
        // highlight.
        holder.itemView.isSelected = (position == currentlyPlayingIndex)
    }

    // PARTIAL UPDATES
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) = false

    // HELPER FUNCTIONS
    override fun onContentItemsChanged() {
        // After a change the old index may point at a different item, so it is dropped until
        // updateSelected runs again.
        currentlyPlayingIndex = -1
        location = getLocation()
    }

    fun updateSelected(isSelected: Boolean, mediaId: MediaServiceMediaId?) {
        val prevSelection = currentlyPlayingIndex
        // A null id, an empty list or a deselect clears the index; otherwise only content items,
        // never ads, are matched, and no match gives -1.
        currentlyPlayingIndex = if (mediaId == null || itemsUnion.isEmpty() || !isSelected) {
            -1
        } else {
            itemsUnion.indexOfFirst { it is ItemNativeAdUnion.Item && mediaId.equalsMediaId(it.value.mediaID) }
        }

        // For example, moving from index 3 to index 5 rebinds row 3 to drop its highlight and
        // rebinds row 5 with payload true.
        if (prevSelection != -1) notifyItemChanged(prevSelection)
        if (currentlyPlayingIndex != -1) notifyItemChanged(currentlyPlayingIndex, true)
    }
    class ListViewHolder(itemView: View, val adapter: WeakReference<PodcastDetailAdapter>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val ivIcon: ImageView? = itemView.findViewById(R.id.iv_icon)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvSubtitle: TextView = itemView.findViewById(R.id.tv_subtitle)

        init {
            itemView.findViewById<ImageButton?>(R.id.ib_icon_fav)?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // A click after the adapter is released, or on a holder with no bound position, does
            // nothing.
            val adapter = adapter.get() ?: return
            val bindingAdapterPosition = bindingAdapterPosition
            if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                when (v!!.id) {
                    // The ib_icon_fav button shares this listener, but a click on it does nothing
                    // here unless its id equals the row's id.
                    itemView.id -> {
                        val podcastEpisode = adapter.getContentItem(bindingAdapterPosition)
                        if (podcastEpisode != null) {
                            adapter.onItemActionListener?.onItemClicked(podcastEpisode)
                        }
                    }
                }
            }
        }
    }
}
