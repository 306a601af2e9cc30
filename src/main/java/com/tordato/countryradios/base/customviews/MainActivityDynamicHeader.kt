/*
 * Header for the main screen that inflates one of two layouts, with or without the app icon,
 * chosen from the remote UI config, and exposes its ordering bar, country button and optional
 * icon. The single constructor inflates the chosen layout, adds it as a child, verifies that the
 * required child views exist and stores references to some of them. The getters and the search
 * click setter only read those references afterwards. Both lateinit fields are assigned in both
 * branches, so their accessors work as soon as construction completes.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewbinding.ViewBindings

import com.garlano.android.inflater
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrIncludeSearchBarPlaceholderAlternativeBinding

import radio.serbia.R

class MainActivityDynamicHeader : FrameLayout {
    /**
     * The choice affects only which layout is inflated and whether appIcon is set.
     */
    enum class HeaderVersion {
        AlternativeWithoutIcon, AlternativeWithIcon
    }
    /**
     * Recomputed on each read; in layout-editor preview it returns AlternativeWithIcon without
     * touching the application instance, otherwise a false showAppIcon flag selects
     * AlternativeWithoutIcon.
     */
    private val headerVersion : HeaderVersion get() {
        if (isInEditMode) return HeaderVersion.AlternativeWithIcon
        return if (!CountryRadiosApplication.instance.uiRemoteConfig.showAppIcon) HeaderVersion.AlternativeWithoutIcon else HeaderVersion.AlternativeWithIcon
    }

    /**
     * Binding of the inflated search bar; it is set in both branches and read only by
     * setOnSearchClickListener.
     */
    private var searchBoxAlternative: CrIncludeSearchBarPlaceholderAlternativeBinding? = null
    /**
     * Ordering bar taken from the inflated layout; callers can read it, but only the constructor
     * assigns it.
     */
    lateinit var listingType: ListingTypeAlternativeView
        private set
    private lateinit var radiofmCountryButton: AppCompatImageButton
    /**
     * Stays null when the layout without the icon is used.
     */
    var appIcon: ImageView? = null
        private set

    /**
     * The inflater is called with attachToRoot false and the view is then added explicitly; each
     * required child is looked up by id, and a missing one throws NullPointerException naming the
     * resource.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0, 0) {
        val li = getContext().inflater

        // headerVersion is read only here, so a later change in the remote config does not alter
        // an already built header.
        when (headerVersion) {
            HeaderVersion.AlternativeWithoutIcon -> {
                val view = li.inflate(R.layout.cr_main_header_without_logo_alternative, this, false)

                addView(view)

                var icCurrentCountry: AppCompatImageButton? = null
                var listActionsContainer: FrameLayout? = null
                var orderingBar: ListingTypeAlternativeView? = null
                var searchBarView: View? = null
                // This layout requires four ids: country button, actions container, ordering bar
                // and search bar; the actions container is checked but not stored.
                icCurrentCountry = ViewBindings.findChildViewById(view, R.id.ib_current_country)
                if (icCurrentCountry == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ib_current_country)))
                }
                listActionsContainer = ViewBindings.findChildViewById(view, R.id.list_actions_container)
                if (listActionsContainer == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.list_actions_container)))
                }
                orderingBar = ViewBindings.findChildViewById(view, R.id.ordering_bar)
                if (orderingBar == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ordering_bar)))
                }
                searchBarView = ViewBindings.findChildViewById(view, R.id.search_bar)
                if (searchBarView == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.search_bar)))
                }
                val searchBoxAlternative = CrIncludeSearchBarPlaceholderAlternativeBinding.bind(searchBarView!!)
                this.searchBoxAlternative = searchBoxAlternative
                // A null appIcon tells any caller that the layout without the icon is showing.
                this.appIcon = null
                this.listingType = orderingBar!!
                this.radiofmCountryButton = icCurrentCountry!!
            }
            HeaderVersion.AlternativeWithIcon -> {
                val view = li.inflate(R.layout.cr_main_header_with_logo_alternative, this, false)

                addView(view)

                // This layout requires eight ids; app name, below-search-bar, watermark and
                // actions container are only checked for presence.
                var appIcon: ImageView? = null
                var appName: TextView? = null
                var belowSearchBar: FrameLayout? = null
                var fakeBackgroundWatermark: FrameLayout? = null
                var icCurrentCountry: AppCompatImageButton? = null
                var listActionsContainer: FrameLayout? = null
                var orderingBar: ListingTypeAlternativeView? = null
                var searchBarView: View? = null
                appIcon = ViewBindings.findChildViewById(view, R.id.app_icon)
                if (appIcon == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.app_icon)))
                }
                appName = ViewBindings.findChildViewById(view, R.id.app_name)
                if (appName == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.app_name)))
                }
                belowSearchBar = ViewBindings.findChildViewById(view, R.id.below_search_bar)
                if (belowSearchBar == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.below_search_bar)))
                }
                fakeBackgroundWatermark = ViewBindings.findChildViewById(view, R.id.fake_background_watermark)
                if (fakeBackgroundWatermark == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fake_background_watermark)))
                }
                icCurrentCountry = ViewBindings.findChildViewById(view, R.id.ib_current_country)
                if (icCurrentCountry == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ib_current_country)))
                }
                listActionsContainer = ViewBindings.findChildViewById(view, R.id.list_actions_container)
                if (listActionsContainer == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.list_actions_container)))
                }
                orderingBar = ViewBindings.findChildViewById(view, R.id.ordering_bar)
                if (orderingBar == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ordering_bar)))
                }
                searchBarView = ViewBindings.findChildViewById(view, R.id.search_bar)
                if (searchBarView == null) {
                    throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.search_bar)))
                }
                val searchBoxAlternative = CrIncludeSearchBarPlaceholderAlternativeBinding.bind(searchBarView)
                this.searchBoxAlternative = searchBoxAlternative
                // Only this branch exposes the icon view.
                this.appIcon = appIcon
                this.listingType = orderingBar!!
                this.radiofmCountryButton = icCurrentCountry!!
            }
        }
    }

    /**
     * Returns the country button found during construction, typed as its ImageButton superclass.
     */
    fun getCountryButton(): ImageButton {
        return radiofmCountryButton
    }

    /**
     * The listener goes on this whole header, not on the search bar view, and is installed only
     * when the search bar binding has a root; a null listener replaces the previous one.
     */
    fun setOnSearchClickListener(listener: OnClickListener?) {
        if (searchBoxAlternative?.root != null) {
            setOnClickListener(listener)
        }
    }
}
