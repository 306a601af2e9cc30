/*
 * Shows search results of UserSelectable items in a RecyclerView, as a list or as a square grid,
 * with native ads mixed in through the ContentNativeAdsAdapter base class. The grid flag decides
 * the content view type, both span sizes and how ads are spaced when injected. View holders hold
 * the adapter only weakly and report clicks through onItemActionListener. currentlyPlayingIndex
 * marks the selected row. updateSelected moves it, and the payload bind then refreshes only the
 * favorite icon and the selection state. A new item set clears the index and reloads the location
 * used in list subtitles.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlano.android.getWeak
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

import radio.serbia.R

internal class SearchAdapter(
    private val layoutInflater: LayoutInflater,
    private val itemPlaceholder: Drawable,
    private val gridSpanCount: Int,
    private val adSpanSize: GetContentAdsSpanSize,
    private val contentSpanSize: GetContentAdsSpanSize,
    private val getAdapterAdInterval: GetAdapterAdInterval,
    private val getLocation: GetLastLocationAny = GetLastLocationAny
) :
    ContentNativeAdsAdapter<UserSelectable>() {


    /**
     * Gets row clicks and favorite-button clicks from both holder types; while it is null, clicks
     * do nothing.
     */
    var onItemActionListener: OnItemActionListener? = null

    /**
     * Read again on every view-type query, span lookup, bind and ad injection, so a change shows
     * only in rows that are bound or injected after it.
     */
    var isGridModeEnabled: Boolean = false

    /**
     * Index into itemsUnion, where ads count as positions too, of the item now playing, or -1 when
     * none is; binds compare it with the adapter position to set itemView.isSelected.
     */
    var currentlyPlayingIndex: Int = -1

    /**
     * Taken at construction and again in onContentItemsChanged; list holders read it through their
     * weak adapter reference to build subtitles.
     */
    private var location: UserLocation? = getLocation()

    override fun getAdSpanSize(resources: Resources) = adSpanSize(resources, isGridModeEnabled)
    override fun getContentSpanSize(resources: Resources) = contentSpanSize(resources, isGridModeEnabled)

    /**
     * Each holder gets the WeakReference from getWeak so its click handler can reach adapter state
     * without holding the adapter strongly; an unknown view type throws.
     */
    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_LIST -> ListViewHolder(layoutInflater.inflate(R.layout.v_best_list_item_alternative, parent, false), getWeak())
        VIEW_TYPE_GRID -> GridViewHolder(layoutInflater.inflate(R.layout.v_best_grid_item_alternative, parent, false), getWeak())
        else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
    }

    override fun getContentViewType() = if (isGridModeEnabled) VIEW_TYPE_GRID else VIEW_TYPE_LIST

    /**
     * provideNative is passed to injectAdsOnGrid as a factory, and each call creates a new
     * AdvancedNativeAd with the small ad layout.
     */
    override fun injectNativeAds(context: Context, items: List<UserSelectable>): List<ItemNativeAdUnion<UserSelectable>> {
        val provideNative = {
            AdvancedNativeAd(context).apply {
                setLayoutResource(R.layout.v_best_native_ad_small_v4)
            }
        }
        val adInterval = getAdapterAdInterval(context.resources)
        // Grid mode passes the grid column count and the grid ad span; list mode passes 0 columns
        // and the list ad span. Both use the same interval from resources.
        return if (isGridModeEnabled) {
            injectAdsOnGrid(provideNative, items, gridSpanCount, adSpanSize(context.resources, true), adInterval)
        } else {
            injectAdsOnGrid(provideNative, items, 0, adSpanSize(context.resources, false), adInterval)
        }
    }

    /**
     * Binds text, image and favorite state for the holder type. When getContentItem returns null,
     * no content is bound, but the square ratio and the selection state are still set.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getContentItem(position)?.let { item ->
            when (holder) {
                is GridViewHolder -> {
                    val placeholder = itemPlaceholder
                    val picasso = Picasso.get()
                    // Cancels any pending load for this reused ImageView and resets it to the
                    // placeholder first, so a slow earlier request cannot paint another item's
                    // image here; an empty URL keeps the placeholder.
                    picasso.cancelRequest(holder.ivIcon)
                    holder.tvTitle.text = item.title
                    holder.ivIcon.setImageDrawable(placeholder)

                    val imageURL = item.imageURL
                    if (imageURL.isNotEmpty()) {
                        picasso.load(imageURL)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(holder.ivIcon)
                    }
                }
                is ListViewHolder -> {
                    val placeholder = itemPlaceholder
                    val title = item.title
                    // The subtitle uses the location read through the holder's weak reference,
                    // which gives null once the adapter is gone.
                    val subtitle = item.getSubTitle(holder.adapter.get()?.location)
                    holder.tvTitle.text = title
                    holder.tvSubtitle.text = subtitle
                    val imageURL = item.imageURL

                    if (holder.ivIcon != null) {
                        val picasso = Picasso.get()
                        picasso.cancelRequest(holder.ivIcon)
                        holder.ivIcon.setImageDrawable(placeholder)

                        if (imageURL.isNotEmpty()) {
                            // Groups the request under the view's context as its Picasso tag; the
                            // placeholder is shown while loading and also on failure.
                            picasso.load(imageURL)
                                .tag(holder.itemView.context)
                                .placeholder(placeholder)
                                .error(placeholder)
                                .into(holder.ivIcon)
                        }
                    }

                    // Favorite state is looked up through the app's daoSession on every bind.
                    // ibFav is asserted non-null here, so this bind needs a list layout that has
                    // the favorite button.
                    val albumPosition = UserSelectedEntityQueries.isFavorite(MyApplication.instance.daoSession, item)
                    val favIcon = if (albumPosition) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite
                    holder.ibFav!!.run {
                        setImageResource(favIcon)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
        (holder.itemView as? SquareRelativeLayout)?.let {
            it.setRatio(1f / contentSpanSize(it.resources, isGridModeEnabled))
        }

        holder.itemView.isSelected = position == currentlyPlayingIndex
    }

    /**
     * A new item set shifts positions, so the playing index is cleared, and the location is
     * fetched again for subtitles.
     */
    override fun onContentItemsChanged() {
        currentlyPlayingIndex = -1
        location = getLocation()
    }

    /**
     * Searches itemsUnion for the first item entry, skipping ads, whose media id matches. The
     * index still counts ads, so with ads at 0 and 3 and a match at 4, the result is 4. A null id,
     * an empty list or isPlaying false gives -1.
     */
    fun updateSelected(isPlaying: Boolean, id: MediaServiceMediaId?) {
        val previouslySelectedIndex = currentlyPlayingIndex
        currentlyPlayingIndex = when {
            id != null && itemsUnion.isNotEmpty() && isPlaying -> {
                itemsUnion.indexOfFirst { it is ItemNativeAdUnion.Item && id.equalsMediaId(it.value.mediaID) }
            }
            else -> -1
        }
        // The old row gets a full rebind, while the new row gets payload true, so only the partial
        // bind runs for it.
        if (previouslySelectedIndex != -1) {
            notifyItemChanged(previouslySelectedIndex)
        }
        if (currentlyPlayingIndex != -1) {
            notifyItemChanged(currentlyPlayingIndex, true)
        }
    }

    /**
     * Handles payload binds, such as those from updateSelected and from favorite clicks. It
     * returns false when there are no payloads; otherwise it refreshes only the favorite icon and
     * the selection, and leaves text and images as they are.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        if (payloads.isEmpty()) {
            return false
        }
        if (holder is ListViewHolder) {
            val albumPosition = UserSelectedEntityQueries.isFavorite(MyApplication.instance.daoSession, getContentItem(position))
            val favIcon = if (albumPosition) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite
            holder.ibFav!!.run {
                setImageResource(favIcon)
                visibility = View.VISIBLE
            }
        }

        holder.itemView.isSelected = position == currentlyPlayingIndex
        return true
    }

    /**
     * Grid cell holder in which the whole cell is clickable.
     */
    class GridViewHolder(itemView: View, weakRef: WeakReference<SearchAdapter>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val adapter = weakRef
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Ignores clicks once the adapter has been collected or the holder is unbound. The
         * reported index counts content items only, ads excluded, and uses the first equal item.
         * With items at union positions 0 and 2 and an ad at 1, a click on position 2 reports 1.
         */
        override fun onClick(v: View) {
            val rootAdapter = adapter.get() ?: return
            val pos = bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return
            val item = rootAdapter.getContentItem(pos) ?: return
            val index = if (rootAdapter.itemsUnion.isEmpty()) {
                -1
            } else {
                rootAdapter.itemsUnion.filterIsInstance<ItemNativeAdUnion.Item<UserSelectable>>()
                    .indexOfFirst { it.value == item }
            }
            rootAdapter.onItemActionListener?.onItemClicked(index, item)
        }
    }

    /**
     * List row holder. The row and the optional favorite button both route to onClick, which tells
     * them apart by view id.
     */
    class ListViewHolder(itemView: View, weakRef: WeakReference<SearchAdapter>) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal val adapter = weakRef

        val ibFav: ImageButton? = itemView.findViewById(R.id.ib_icon_fav)

        val ivIcon: ImageView? = itemView.findViewById(R.id.iv_icon)

        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

        val tvSubtitle: TextView = itemView.findViewById(R.id.tv_subtitle)

        init {
            ibFav?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val rootAdapter = adapter.get() ?: return
            val pos = bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return

            val id = view!!.id

            // Notifies the listener, then rebinds the row with payload true, so the favorite icon
            // is queried again through the partial bind.
            if (ibFav != null && id == ibFav.id) {
                val item = rootAdapter.getContentItem(pos)
                if (item != null) {
                    rootAdapter.onItemActionListener?.onFavoriteClicked(item)
                    rootAdapter.notifyItemChanged(pos, true)
                }
            } else if (id == itemView.id) {
                val item = rootAdapter.getContentItem(pos) ?: return
                val index = if (rootAdapter.itemsUnion.isEmpty()) {
                    -1
                } else {
                    rootAdapter.itemsUnion.filterIsInstance<ItemNativeAdUnion.Item<UserSelectable>>()
                        .indexOfFirst { it.value == item }
                }
                rootAdapter.onItemActionListener?.onItemClicked(index, item)
            }
        }
    }

    interface OnItemActionListener {

        /**
         * index counts content items only, ignoring ads, and is -1 when itemsUnion is empty.
         */
        fun onItemClicked(index: Int, item: UserSelectable)

        fun onFavoriteClicked(item: UserSelectable)
    }

    /**
     * View types returned by getContentViewType and matched in getContentViewHolder.
     */
    companion object {
        const val VIEW_TYPE_GRID = 1
        const val VIEW_TYPE_LIST = 2
    }
}
