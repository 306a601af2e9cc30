/*
 * Loads the user's favorites, recents and a recommended list on the IO dispatcher and exposes each
 * as LiveData holding Loading, Success or Failed, and lets callers toggle a favorite. Each list
 * has its own Job, and a new request cancels the previous one before posting Loading, so a
 * cancelled request never posts its result. Repositories and use cases are created lazily on first
 * use. Nothing in this class posts to the player state or generic event streams.
 */
package com.tordato.countryradios.screens.favoritesrecents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesRecentsViewModel : ViewModel() {
    /**
     * Shared by the favorites and recents loads and by the toggle use case, so all of them read
     * and write the same user content.
     */
    private val repository by lazy { UserContentRepository() }
    private val getRecommendedItems by lazy {
        GetRecommendedItemsUseCase(
            MyApplication.instance.homeTabsRepository,
            CountryContentRepository(GetLastLocationAny)
        )
    }
    private val getRemoteTopStations by lazy {
        GetRemoteTopStationsUseCase(
            MyApplication.instance.homeTabsRepository,
            CountryContentRepository(GetLastLocationAny)
        )
    }
    private val useCase: RecentFavoritesUseCase by lazy {
        RecentFavoritesUseCase(repository, PodcastsRepository, MyApplication.instance.analyticsManager)
    }

    /**
     * Each holds the latest state of one list; the UI sees only the read-only views declared
     * below.
     */
    private val mutableFavorites = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    private val mutableRecents = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    private val mutableRecommended = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()

    private val mutablePlayerState = MutableLiveData<UiPlayerState>()
    private val mutableGenericEvent = MutableLiveData<UiGenericEvent>()

    val favorites: LiveData<AppAsyncRequest<List<UserSelectable>>> = mutableFavorites.readOnly
    val recents: LiveData<AppAsyncRequest<List<UserSelectable>>> = mutableRecents.readOnly
    val recommended: LiveData<AppAsyncRequest<List<UserSelectable>>> = mutableRecommended.readOnly

    val playerState: LiveData<UiPlayerState> = mutablePlayerState.readOnly
    val genericEvent: LiveData<UiGenericEvent> = mutableGenericEvent.readOnly

    /**
     * Each Job is replaced on every reload, and the old one is cancelled first.
     */
    private var favoritesJob: Job? = null
    private var recentsJob: Job? = null
    private var recommendedJob: Job? = null

    fun reloadFavorites() {
        favoritesJob?.cancel()
        // postValue is used because callers may be on any thread. Loading is queued before the
        // work starts, so the UI shows it at once.
        mutableFavorites.postValue(AppAsyncRequest.Loading)

        favoritesJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // distinct drops repeated selectables and keeps the first occurrence, so a station
                // saved twice appears once.
                val result = repository.getFavorites().map { it.selectable }.distinct()
                // A cancelled job skips posting, so a result from an older request cannot replace
                // a newer Loading.
                if (isActive) { mutableFavorites.postValue(AppAsyncRequest.Success(result)) }
            } catch (error: Exception) {
                if (isActive) { mutableFavorites.postValue(AppAsyncRequest.Failed(error)) }
            }
        }
    }

    fun reloadRecents() {
        recentsJob?.cancel()
        mutableRecents.postValue(AppAsyncRequest.Loading)

        recentsJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Same flow as reloadFavorites, applied to the recents list.
                val result = repository.getRecents().map { it.selectable }.distinct()
                if (isActive) { mutableRecents.postValue(AppAsyncRequest.Success(result)) }
            } catch (error: Exception) {
                if (isActive) { mutableRecents.postValue(AppAsyncRequest.Failed(error)) }
            }
        }
    }

    /**
     * The items of the given tab (a top tab's are the top stations), else of the first
     * "RADIO_LIST_" tab.
     */
    fun loadRecommended(tab: HomeTabInfo? = null) {
        // Each tab loads into this one list, so, as in the reload methods, an earlier request is
        // cancelled and Loading is posted.
        recommendedJob?.cancel()
        mutableRecommended.postValue(AppAsyncRequest.Loading)
        recommendedJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // No tab means the default recommendation. The two popular types skip the local
                // lookup and go straight to remote. Any other type asks for that tab's items. Each
                // call passes 25.
                val topStationsLocal = when (tab?.type) {
                    null -> getRecommendedItems(25)
                    HomeTabsRepository.TYPE_POPULAR_REGIONALS, HomeTabsRepository.TYPE_POPULAR_MYTUNER -> null
                    else -> getRecommendedItems(tab, 25)
                }
                // On cancellation this throws CancellationException, which the catch below
                // receives and rethrows through ensureActive, so nothing is posted.
                ensureActive()
                // Fall back to the remote top stations when nothing is recommended locally
                val result = if (topStationsLocal?.isNotEmpty() == true) {
                    topStationsLocal
                } else {
                    getRemoteTopStations(25)
                }

                ensureActive()
                mutableRecommended.postValue(AppAsyncRequest.Success(result))
            } catch (error: Exception) {
                ensureActive()
                mutableRecommended.postValue(AppAsyncRequest.Failed(error))
            }
        }
    }

    /**
     * Returns whatever toggleFavoriteSync returns. The checks before and after throw
     * CancellationException if the caller was cancelled, even when the toggle itself finished. The
     * favorites LiveData is not refreshed here.
     */
    suspend fun toggleFavorite(item: UserSelectable): Boolean {
        return withContext(Dispatchers.IO) {
            ensureActive()
            useCase.toggleFavoriteSync(item).also {
                coroutineContext.ensureActive()
            }
        }
    }
}
