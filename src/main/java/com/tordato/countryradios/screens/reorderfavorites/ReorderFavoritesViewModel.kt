/*
 * Loads the user's favorites on the IO dispatcher and publishes them as a success or failure
 * result, then saves a reordered list together with deletions and reports the outcome as a
 * one-time UI event. loadFavorites feeds favorites, while saveFavorites feeds uiEvent. Both run in
 * viewModelScope, and onCleared cancels only the load job.
 */
package com.tordato.countryradios.screens.reorderfavorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.getReadOnly
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ReorderFavoritesViewModel : ViewModel() {

    private val repository by lazy { UserContentRepository() }
    private val mutableFavorites = MutableLiveData<AppAsyncRequest<List<UserSelectedEntity>>>()
    private val mutableUiEvent = MutableLiveData<UiEvent>()

    val favorites: LiveData<AppAsyncRequest<List<UserSelectedEntity>>> = mutableFavorites.getReadOnly()
    val uiEvent: LiveData<UiEvent> = mutableUiEvent.getReadOnly()

    private var favoritesJob : Job? = null

    override fun onCleared() {
        favoritesJob?.cancel()
        favoritesJob = null
    }

    fun loadFavorites() {
        // A load that is still running is not started again. Once it has finished, calling this
        // reloads.
        if (favoritesJob?.isActive == true) return

        favoritesJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // distinct keeps the first of any entries that are equal, so duplicates never
                // reach the list.
                val list = repository.getFavorites().distinct()
                // Skips posting when onCleared has cancelled the job during the repository call.
                if (isActive) mutableFavorites.postValue(AppAsyncRequest.Success(list))
            } catch (e: Exception) {
                if (isActive) mutableFavorites.postValue(AppAsyncRequest.Failed(e))
            }
        }
    }

    fun saveFavorites(deleteIds: List<Long>, favorites: List<UserSelectedEntity>) {
        // NonCancellable lets the delete and reorder write finish even if the ViewModel is cleared
        // mid-save.
        viewModelScope.launch(context = Dispatchers.IO + NonCancellable) {
            try {
                val greater = favorites.size - 1

                // Update favorites positions
                val updated = ArrayList<UserSelectedEntity>(favorites.size)
                // Orders run in reverse of list position, so the first item gets the highest
                // value. For example, three items get orders 2, 1 and 0.
                favorites.forEachIndexed { index, entity ->
                    updated += entity.copy(order = greater - index)
                }

                // Apply favorite deletes + favorite changes
                repository.changeFavorites(deleteIds, updated)

                if (isActive) mutableUiEvent.postValue(UiEvent.CloseScreen)
            } catch (e: Exception) {
                if (isActive) mutableUiEvent.postValue(UiEvent.SaveError(e))
            }
        }
    }

    /**
     * CloseScreen follows a successful save, and SaveError carries the exception from a failed
     * one.
     */
    sealed class UiEvent {
        data class SaveError(val throwable: Exception) : UiEvent()
        object CloseScreen : UiEvent()
    }
}
