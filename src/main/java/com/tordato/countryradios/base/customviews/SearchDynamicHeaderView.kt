/*
 * Search-screen header that inflates a layout with or without the app icon based on the remote UI
 * config and wraps its search bar in a binding. The constructor adds the inflated layout and keeps
 * the ordering bar, the country button and the search bar binding. The getters then hand out the
 * country button, the search text field and the back button from those references.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewbinding.ViewBindings

import com.garlano.android.inflater
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrIncludeSearchBarAlternativeBinding

import radio.serbia.R

/**
 * Only the (Context, AttributeSet?) constructor exists, so the view is built from XML inflation or
 * with explicit attributes.
 */
class SearchDynamicHeaderView : RelativeLayout {
    enum class HeaderVersion {
        AlternativeWithoutIcon, AlternativeWithIcon
    }
    /**
     * In preview mode it forces AlternativeWithIcon; otherwise a false showAppIcon picks the
     * iconless layout. It is read once, in the constructor.
     */
    private val headerVersion: HeaderVersion get() {
        if (isInEditMode) return HeaderVersion.AlternativeWithIcon
        return if (!CountryRadiosApplication.instance.uiRemoteConfig.showAppIcon) HeaderVersion.AlternativeWithoutIcon else HeaderVersion.AlternativeWithIcon
    }

    /**
     * Assigned in both constructor branches; getEditText and getBackButton read it.
     */
    private var searchBoxAlternative: CrIncludeSearchBarAlternativeBinding? = null
    /**
     * Ordering bar found during construction; callers can read it but not replace it.
     */
    lateinit var listingType: ListingTypeAlternativeView
        private set
    private lateinit var radiofmCountryButton: AppCompatImageButton
    // This header keeps no reference to the app icon
    val appIcon: ImageView? = null

    /**
     * The required child views are checked for existence, and a missing one throws with its
     * resource name. The ordering bar, the country button and the search bar are kept.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0, 0) {
        val li = getContext().inflater

        // Both branches store the same references. They differ in the layout id and in how many
        // children are required: four here and eight in the icon layout.
        when(headerVersion) {
            HeaderVersion.AlternativeWithoutIcon -> {
                val view = li.inflate(R.layout.cr_search_header_without_logo_alternative, this, false)
                this.addView(view)

                // Lookup, existence check and assignment happen in one expression, so the lateinit
                // button is set whenever this line does not throw.
                radiofmCountryButton = ViewBindings.findChildViewById<AppCompatImageButton>(view, R.id.ib_current_country) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ib_current_country)))
                // The actions container is required, but its reference is discarded.
                ViewBindings.findChildViewById<FrameLayout>(view, R.id.list_actions_container) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.list_actions_container)))
                val orderingBar: ListingTypeAlternativeView = ViewBindings.findChildViewById<ListingTypeAlternativeView>(view, R.id.ordering_bar) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ordering_bar)))
                val searchBarView = ViewBindings.findChildViewById<View>(view, R.id.search_bar) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.search_bar)))

                searchBoxAlternative = CrIncludeSearchBarAlternativeBinding.bind(searchBarView)
                listingType = orderingBar
            }
            HeaderVersion.AlternativeWithIcon -> {
                val view = li.inflate(R.layout.cr_search_header_with_logo_alternative, this, false)

                this.addView(view)

                // The icon, name, below-bar, watermark and actions container lookups only confirm
                // that those views exist. Their results are not stored.
                ViewBindings.findChildViewById<ImageView>(view, R.id.app_icon) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.app_icon)))
                ViewBindings.findChildViewById<TextView>(view, R.id.app_name) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.app_name)))
                ViewBindings.findChildViewById<FrameLayout>(view, R.id.below_search_bar) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.below_search_bar)))
                ViewBindings.findChildViewById<FrameLayout>(view, R.id.fake_background_watermark) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.fake_background_watermark)))
                radiofmCountryButton = ViewBindings.findChildViewById<AppCompatImageButton>(view, R.id.ib_current_country) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ib_current_country)))
                ViewBindings.findChildViewById<FrameLayout>(view, R.id.list_actions_container) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.list_actions_container)))
                val orderingBar: ListingTypeAlternativeView = ViewBindings.findChildViewById<ListingTypeAlternativeView>(view, R.id.ordering_bar) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.ordering_bar)))
                val searchBarView = ViewBindings.findChildViewById<View>(view, R.id.search_bar) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.search_bar)))
                searchBoxAlternative = CrIncludeSearchBarAlternativeBinding.bind(searchBarView)
                listingType = orderingBar
            }
        }
    }

    /**
     * Valid after construction because both branches assign the country button.
     */
    fun getCountryButton(): ImageButton {
        return radiofmCountryButton
    }

    /**
     * Takes the search field from the bound search bar; the !! would throw only if the binding
     * were null, which a completed constructor rules out because both branches assign it.
     */
    fun getEditText(): EditText {
        return searchBoxAlternative?.etSearch!!
    }

    /**
     * Back button from the same binding, under the same non-null rule as getEditText.
     */
    fun getBackButton(): ImageButton {
        return searchBoxAlternative?.ibBack!!
    }
}
