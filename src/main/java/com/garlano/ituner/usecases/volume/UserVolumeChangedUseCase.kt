package com.garlano.ituner.usecases.volume

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A use case that stores the user selected volume changes, buffering the change that is in progress.
 */
class UserVolumeChangedUseCase(private val crashReporter: CrashReporter) {

    /**
     * Each call restarts the pending save, so a run of calls grows one change until no new call
     * cancels the save; e.g. 0.2, 0.5, 0.8 in quick succession stores one change from 0.2 to 0.8.
     */
    operator suspend fun invoke(normalizedVolume: Float) {
        withContext(Dispatchers.IO) {
            // If there is an existing job, cancel it
            saveDataJob?.cancel("Callback invoked")

            // Start building on the existing change that we buffered, start a new one otherwise
            val updatedChange = buffer?.copy(endVolume = normalizedVolume) ?: VolumeChange.startNow(normalizedVolume)
            buffer = updatedChange

            // Start a new job that will continue if it isn't cancelled by another call to this use case
            saveDataJob = launch {
                // A later call within a second cancels this job before it commits; the check stops
                // the superseded change from being saved.
                delay(1_000)
                ensureActive()

                // Coroutine hasn't been cancelled, commit buffered data to DB
                buffer = null
                saveToDatabase(updatedChange)
            }
        }
    }

    internal var buffer: VolumeChange? = null
    private var saveDataJob: Job? = null

    internal fun saveToDatabase(change: VolumeChange) {
        // Storage failures are reported as non-fatal so a volume change never crashes the caller.
        try {
            AppVolumeChange.reportEvent(MyApplication.instance.daoSession, change.startDate, change.startVolume, change.endVolume)
        } catch (error: Throwable) {
            crashReporter.reportNonFatal(error)
        }
    }

}
