/*
 * Holds app-wide settings in a singleton. init stores the codename, store URL and unlock
 * repository, and it must run before getAppCodename, getAppStoreUrl, isFree or
 * getGeolocationCodes, whose lateinit reads would otherwise throw. getGeolocationCodes fills the
 * shared geolocation, either from a preferences copy under two days old or from an API request
 * whose result it writes back to preferences. The loadingGeolocation flag marks that load while it
 * runs: waitForGeolocation polls it, and isGeolocationPermitted reads whatever geolocation is
 * held.
 */
package com.garlano.ituner.application

import android.app.Application
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse.Geolocation
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import java.util.Collections

object AppSettingsManager {
    private lateinit var appCodename: String
    private lateinit var appStoreUrl: String

    private lateinit var appUnlockRepository: AppUnlockRepository
    private lateinit var appUsageTracker: AppUsageTrackerModule

    /**
     * Both fields are volatile because the API callback writes them on another thread while
     * waitForGeolocation reads them from a coroutine.
     */
    @Volatile
    private var geolocation: Geolocation? = null
    @Volatile
    private var loadingGeolocation = false

    fun getAppCodename(): String {
        return appCodename
    }

    fun getAppStoreUrl(): String {
        return appStoreUrl
    }

    fun getGeolocationCodes(application: Application) {
        // Raised first so that a waitForGeolocation call made during this method keeps waiting.
        // The cache return and both API callbacks clear it.
        loadingGeolocation = true
        // Use the cached IP geolocation codes if they are recent enough
        val lastTimestamp = PreferencesHelpers.getLongSetting(application,
            R.string.pref_key_location_ip_last_timestamp, 0)
        // The window is 172,800,000 ms, so a copy stored 1 day ago counts as fresh and one stored
        // 3 days ago does not.
        val hasGeolocationCache = (System.currentTimeMillis() - lastTimestamp) <= 2 * 24 * 60 * 60 * 1000 // 2 days

        runCatching  {
            if (lastTimestamp != 0L && hasGeolocationCache) {
                // Cache is valid - read the stored values
                val latitude = PreferencesHelpers.getStringSetting(application,
                    R.string.pref_key_location_ip_latitude)
                val longitude = PreferencesHelpers.getStringSetting(application,
                    R.string.pref_key_location_ip_longitude)
                val geocodes = PreferencesHelpers.getStringSetting(application,
                    R.string.pref_key_location_ip_geocodes)
                if (latitude.isNotBlank() && longitude.isNotBlank() && geocodes.isNotBlank()) {
                    val cachedGeolocation = Geolocation()
                    cachedGeolocation.latitude = latitude.toDouble()
                    cachedGeolocation.longitude = longitude.toDouble()
                    cachedGeolocation.codes = geocodes.split(",").toTypedArray()

                    // Only use the cache if all values are present
                    this.geolocation = cachedGeolocation
                    loadingGeolocation = false
                    return
                }
            }
        }

        // No usable cache: fetch from the API
        val ipCodes: ListenableFuture<Geolocation> = API.getGeolocationCodes(getAppCodename())
        // With directExecutor, the callback runs on whichever thread completes the future.
        Futures.addCallback(ipCodes, object : FutureCallback<Geolocation?> {
            override fun onSuccess(result: Geolocation?) {
                // Set before the flag is cleared so that waiters see the new value. A null result
                // is kept but not persisted, and onFailure leaves the previous value untouched.
                geolocation = result

                result?.let {
                    PreferencesHelpers.setBatchSettings(application) { editor ->
                        val currentTimestamp = System.currentTimeMillis()
                        editor.putString(application.getString(R.string.pref_key_location_ip_latitude), it.latitude.toString())
                        editor.putString(application.getString(R.string.pref_key_location_ip_longitude), it.longitude.toString())
                        editor.putString(application.getString(R.string.pref_key_location_ip_geocodes), it.codes.joinToString(","))
                        editor.putLong(application.getString(R.string.pref_key_location_ip_last_timestamp), currentTimestamp)
                    }
                }
                loadingGeolocation = false

                EventsHelper.sendEvent(application, "com.garlano.mytuner.location.LOCATION_UPDATED")
            }

            override fun onFailure(t: Throwable) {
                loadingGeolocation = false
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Returns true when either side has no codes or the playable is not a Radio. Otherwise it
     * returns true only if the held codes and the station's comma-separated codes share an entry.
     * For example, held [A, B] against station "C,B" keeps B and returns true, while station "C"
     * returns false.
     */
    fun isGeolocationPermitted(playable: Playable?): Boolean {
        val somethingNull = geolocation?.codes == null || playable !is Radio || playable.getGeolocationCodes() == null || playable.getGeolocationCodes()?.isEmpty() == true
        if (somethingNull) {
            return true
        }

        val toIntersect = mutableListOf<String>()
        Collections.addAll(toIntersect, *geolocation!!.codes)
        toIntersect.retainAll(playable.getGeolocationCodes()!!.split(",").toList())
        return toIntersect.isNotEmpty()
    }

    fun init(appCodename: String, appStoreUrl: String, unlockRepository: AppUnlockRepository, appUsageTracker: AppUsageTrackerModule) {
        this.appCodename = appCodename
        this.appStoreUrl = appStoreUrl

        this.appUnlockRepository = unlockRepository
        this.appUsageTracker = appUsageTracker
    }

    fun isFree(): Boolean {
        return !appUnlockRepository.isAppPurchased()
    }

    // NOTE: This method suspends the coroutine caller until ready!
    suspend fun waitForGeolocation(timeoutMs: Long = Long.MAX_VALUE): Geolocation? {
        // Returns at once when no load is running. Otherwise it polls every 300 ms until the flag
        // drops or the timeout is used up, then returns the current geolocation, which may be null
        // after a failure or a timeout.
        if (!loadingGeolocation) {
            return geolocation
        }

        return coroutineScope {
            // Counts down in 300 ms steps, so a 1000 ms timeout goes 700, 400, 100, -200 and waits
            // up to 1200 ms.
            var numberOfTimes = timeoutMs
            while (loadingGeolocation) {
                delay(300)

                numberOfTimes -= 300
                if (numberOfTimes <= 0) {
                    break
                }
            }
            geolocation
        }
    }
}
