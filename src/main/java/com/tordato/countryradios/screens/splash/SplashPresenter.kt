/*
 * Starts APISyncService as a foreground service. On a coroutine, it loads the geolocation codes
 * and home tabs on the IO dispatcher, then notifies the view on the main thread. startSuccess
 * becomes true only once both calls have returned. cancelRequests or a new startApp cancels the
 * pending job, and the view is then not notified for that job.
 */
package com.tordato.countryradios.screens.splash

import android.content.Intent
import androidx.core.content.ContextCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.data.APISyncService
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The splash's init task: the IP geolocation codes and the home tabs are requested before the
 * main screen opens. A failed request falls back to what is cached, so the start goes on.
 */
class SplashPresenter(
    val view: SplashView,
    private val application: MyApplication,
    uiRemoteConfig: CountryRadiosUIRemoteConfig,
) {
    interface SplashView {
        fun startFinished()
    }

    var startSuccess = false

    private var job: Job? = null

    fun startApp() {
        // A repeated start cancels the earlier job, so only the latest run can reach
        // startFinished.
        job?.cancel()
        ContextCompat.startForegroundService(application, Intent(application, APISyncService::class.java))
        job = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                AppSettingsManager.getGeolocationCodes(application)
                application.homeTabsRepository.loadTabs(null, false)
            }
            // Reached only if neither call threw and the job was not cancelled.
            startSuccess = true
            view.startFinished()
        }
    }

    fun cancelRequests() {
        job?.cancel()
        job = null
    }
}
