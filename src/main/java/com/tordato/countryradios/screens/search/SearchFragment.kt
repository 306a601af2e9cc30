package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import kotlin.jvm.functions.Function1
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView
import radio.serbia.R

/**
 * The search screen: stations and podcasts whose names hold every typed word, in the chosen list
 * or grid; a podcast opens its detail, a station plays.
 */
class SearchFragment : Fragment(R.layout.cr_fragment_search) {

    private val uiActions = MutableLiveData<SearchUiActions>()
    private var results: List<UserSelectable> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val header = view.findViewById<SearchDynamicHeaderView>(R.id.search_header)
        val adapter = showSelectables(view.findViewById(R.id.rv_list)) { uiActions.value = SearchUiActions.SelectedListItem(it) }
        bindListingType(header.listingType, adapter) { results }
        uiActions.observe(viewLifecycleOwner, ObserverFunctionAdapter(object : Function1<Any?, Unit> {
            override fun invoke(action: Any?) {
                if (action is SearchUiActions.SelectedListItem) openSelectable(action.item)
            }
        }))
        val repository = SearchRepository(MyApplication.getInstance().daoSession, GetLastLocationAny)
        header.getEditText().doAfterTextChanged { query ->
            results = repository.search(query.toString(), MAX_RESULTS)
            adapter.setContentItems(view.context, results)
        }
        header.getBackButton().setOnClickListener { parentFragmentManager.popBackStack() }
    }

    companion object {
        private const val MAX_RESULTS = 50
    }
}
