/*
 * Keeps one mixed list of content items and native ad views and serves it to a RecyclerView.
 * setContentItems destroys the old list's ads, has the subclass build the new list, then redraws
 * everything. View types, span sizes and binds all look up the entry in itemsUnion by adapter
 * position. Ads get view type -1 and a bare FrameLayout slot, while the subclass creates and binds
 * content rows and can decline payload binds.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion

/**
 * A list or grid of content items with native ads mixed in. Subclasses bind the content rows,
 * say where the ads go (injectNativeAds) and how many grid spans an item and an ad take; this
 * class holds the mixed list and shows each ad in a slot of its own.
 */
abstract class ContentNativeAdsAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The items and the ads in the order they are shown; positions are adapter positions. */
    var itemsUnion: List<ItemNativeAdUnion<T>> = emptyList()
        /**
         * Replaced only by setContentItems, so every change also destroys the old ads and triggers
         * a redraw.
         */
        private set

    abstract fun getAdSpanSize(resources: Resources): Int
    abstract fun getContentSpanSize(resources: Resources): Int
    /**
     * Must differ from VIEW_TYPE_NATIVE_AD (-1), or content rows would be taken for ad slots.
     */
    abstract fun getContentViewType(): Int
    abstract fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun injectNativeAds(context: Context, items: List<T>): List<ItemNativeAdUnion<T>>
    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /** A partial bind with payloads; false hands the work to a full bind. */
    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean

    /**
     * Runs after itemsUnion holds the new list and before the redraw is requested.
     */
    open fun onContentItemsChanged() {}

    /** Shows these items, with new ads injected among them; the old ads stop loading. */
    fun setContentItems(context: Context, items: List<T>) {
        // The old ad views are destroyed before their entries are dropped; an old list without ads
        // destroys nothing.
        itemsUnion.forEach { if (it is ItemNativeAdUnion.NativeAd) it.nativeAd.onDestroy() }
        itemsUnion = injectNativeAds(context, items)
        onContentItemsChanged()
        // Ads can shift every position, so the whole list is redrawn rather than a range.
        notifyDataSetChanged()
    }

    /** The content item at an adapter position, or null for an ad slot or a position out of range. */
    @Suppress("UNCHECKED_CAST")
    fun getContentItem(position: Int): T? = (itemsUnion.getOrNull(position) as? ItemNativeAdUnion.Item<T>)?.value

    /** The grid spans the entry at this position takes (for a GridLayoutManager's SpanSizeLookup). */
    fun getSpanSize(resources: Resources, position: Int): Int =
        if (itemsUnion[position] is ItemNativeAdUnion.NativeAd) getAdSpanSize(resources) else getContentSpanSize(resources)

    override fun getItemCount() = itemsUnion.size

    override fun getItemViewType(position: Int) =
        if (itemsUnion[position] is ItemNativeAdUnion.NativeAd) VIEW_TYPE_NATIVE_AD else getContentViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_NATIVE_AD) {
            NativeAdViewHolder(FrameLayout(parent.context).apply {
                // Full width, with a height that wraps the ad, so the slot takes whatever size the
                // ad view gets.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        } else {
            getContentViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val entry = itemsUnion[position]
        // Only an ad slot paired with an ad entry binds the ad; every other pairing goes to the
        // subclass bind.
        if (holder is NativeAdViewHolder && entry is ItemNativeAdUnion.NativeAd) {
            holder.bind(entry.nativeAd)
        } else {
            onBindContentViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Ad slots always get a full bind; a content row gets one only when the subclass returns
        // false for the payloads.
        if (holder is NativeAdViewHolder || !onBindContentViewHolder(holder, position, payloads)) {
            onBindViewHolder(holder, position)
        }
    }

    /** The slot of one ad: the ad view moves into it and starts loading unless it has an ad or is loading. */
    class NativeAdViewHolder(private val slot: FrameLayout) : RecyclerView.ViewHolder(slot) {
        fun bind(nativeAd: AdvancedNativeAd) {
            (nativeAd.parent as? ViewGroup)?.removeView(nativeAd)
            // A recycled slot may still hold the previous ad.
            slot.removeAllViews()
            slot.addView(nativeAd)
            if (nativeAd.canReload()) nativeAd.startLoading()
        }
    }

    companion object {
        const val VIEW_TYPE_NATIVE_AD = -1
    }
}
