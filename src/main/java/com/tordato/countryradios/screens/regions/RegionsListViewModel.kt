/*
 * Loads the station regions once, when the view model is created, and exposes the load's state as
 * read-only LiveData. That state starts as Loading and then becomes either Success holding the
 * list or Failed holding the thrown error. The fetch runs on the IO dispatcher in the view model's
 * scope, and its job is cancelled and released when the view model is cleared.
 */
package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.getReadOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RegionsListViewModel(private val repository: CountryContentRepository) : ViewModel() {

    class Factory(private val repository: CountryContentRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RegionsListViewModel(repository) as T
        }
    }

    private val mutableRegionsList = MutableLiveData<AppAsyncRequest<List<RegionData>>>()
    private var loadJob : Job? = null

    init {
        loadJob?.cancel()
        // postValue is used here and below because the results are delivered from an IO thread
        // rather than the main thread.
        mutableRegionsList.postValue(AppAsyncRequest.Loading)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                repository.getStationRegions().let { result ->
                    if (isActive) mutableRegionsList.postValue(AppAsyncRequest.Success(result))
                }
            } catch (exception: Throwable) {
                // Cancellation also arrives here as a Throwable; the isActive check keeps a
                // cancelled load from being reported as Failed after the view model is cleared.
                if (isActive) {
                    mutableRegionsList.postValue(AppAsyncRequest.Failed(exception))
                }
            }
        }
    }

    val regionsList : LiveData<AppAsyncRequest<List<RegionData>>> = mutableRegionsList.getReadOnly()

    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
        loadJob = null
    }
}
