/*
 * Loads a podcast's episodes and description in the background and publishes loading, success or
 * failure through read-only LiveData. Construction starts the first load. Each later loadData call
 * cancels the running job before starting a new one, and onCleared cancels it as well. Factory
 * passes the podcast to the constructor.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PodcastDetailViewModel(val podcast: Podcast) : ViewModel() {

    private var loadJob: Job? = null
    private val mutableDetailRequest = MutableLiveData<AppAsyncRequest<PodcastDetailData>>()
    val detailRequest: LiveData<AppAsyncRequest<PodcastDetailData>> = mutableDetailRequest.readOnly

    init {
        loadData()
    }

    fun loadData() {
        loadJob?.cancel()
        // postValue is used both here and from the IO coroutine, so the value is applied on the
        // main thread later rather than at once.
        mutableDetailRequest.postValue(AppAsyncRequest.Loading)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val podcastId = podcast.id
                val episodes = PodcastsRepository.getEpisodesForPodcast(podcastId, true)
                val podcastInfo = PodcastsRepository.getPodcastInfo(podcastId)
                val data = PodcastDetailData(
                    description = podcastInfo?.description ?: "",
                    episodes = episodes!!
                )
                // Nothing is posted once the job is cancelled, so a replaced or cleared load
                // cannot overwrite newer state.
                if (isActive) {
                    mutableDetailRequest.postValue(AppAsyncRequest.Success(data))
                }
            } catch (ex: Throwable) {
                // Catching Throwable also catches cancellation, and this check keeps that from
                // being reported as a failure.
                if (isActive) {
                    mutableDetailRequest.postValue(AppAsyncRequest.Failed(ex))
                }
            }
        }
    }
    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    class Factory(val podcast: Podcast) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PodcastDetailViewModel(podcast) as T
    }
}
