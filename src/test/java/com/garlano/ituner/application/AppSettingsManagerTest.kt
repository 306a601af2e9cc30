/*
 * Checks how AppSettingsManager obtains IP geolocation codes and how long it keeps them, plus the
 * free state before and after an in-app purchase. Each test points the API base URL, through a
 * system property, at a local server built in setUp and removed in tearDown. Cached answers are
 * planted straight into preferences by cache, and codes() starts a lookup and then waits for its
 * result. Because the property is process-wide, tearDown must clear it so later tests do not reach
 * a closed server.
 */
package com.garlano.ituner.application

import com.garlano.ituner.MyApplication
import com.garlano.ituner.appunlock.AppUnlockRepositoryImpl
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.garlano.mytuner.standin.MyTunerServerStandIn
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsManagerTest {
    private lateinit var server: MyTunerServerStandIn
    private val app get() = MyApplication.getInstance()

    @Before
    fun setUp() {
        server = MyTunerServerStandIn("key")
        // The client's requests come from loopback, so this "127." prefix is the one that answers
        // them, and the tests expect the code RS from it.
        server.addIpRange("127.", 44.8, 20.5, "RS")
        System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        System.clearProperty(API.BASE_URL_PROPERTY)
        server.close()
    }

    /**
     * Writes one cached answer aged ageMillis in a single batch: a timestamp of now minus the age,
     * fixed coordinates and comma-separated codes. For example, an age of 86 400 000 ms makes the
     * entry one day old.
     */
    private fun cache(ageMillis: Long, codes: String) = PreferencesHelpers.setBatchSettings(app) {
        it.putLong(app.getString(R.string.pref_key_location_ip_last_timestamp), System.currentTimeMillis() - ageMillis)
        it.putString(app.getString(R.string.pref_key_location_ip_latitude), "38.7")
        it.putString(app.getString(R.string.pref_key_location_ip_longitude), "-9.1")
        it.putString(app.getString(R.string.pref_key_location_ip_geocodes), codes)
    }

    /**
     * Starts a lookup and then waits at most 10 000 ms; the !! fails the test if the wait ends
     * with no location.
     */
    private fun codes(): Array<String> {
        AppSettingsManager.getGeolocationCodes(app)
        return runBlocking { AppSettingsManager.waitForGeolocation(10_000) }!!.codes
    }

    @Test
    fun geolocationIsCachedForTwoDaysThenRefreshed() {
        // With no cache yet, the server is asked, and its single code is also stored as the
        // preference string "RS".
        assertArrayEquals(arrayOf("RS"), codes())
        assertEquals("RS", PreferencesHelpers.getStringSetting(app, R.string.pref_key_location_ip_geocodes))

        // One day (86 400 000 ms) is inside the two-day window, so the cached "PT,ES" is returned
        // split into two codes without asking the server.
        cache(24 * 3600 * 1000L, "PT,ES")
        assertArrayEquals(arrayOf("PT", "ES"), codes())

        // Three days (259 200 000 ms) is past the window, so the server is asked again and RS
        // comes back.
        cache(3 * 24 * 3600 * 1000L, "PT,ES")
        assertArrayEquals(arrayOf("RS"), codes())
    }

    @Test
    fun aGeolocationAnswerWithoutALocationEndsTheWait() {
        // Port 0 lets the system pick a free port; every path answers 204 with length -1, meaning
        // no body at all.
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
            start()
        }
        System.setProperty(API.BASE_URL_PROPERTY, "http://127.0.0.1:${empty.address.port}/api/")
        AppSettingsManager.getGeolocationCodes(app)
        // The timeout makes a wait that never ends fail the test instead of hanging it; null shows
        // that a bodiless answer ends the wait with no location.
        assertNull(runBlocking { withTimeout(10_000) { AppSettingsManager.waitForGeolocation() } })
        empty.stop(0)
    }

    @Test
    fun appIsFreeUntilPurchased() {
        assertTrue(AppSettingsManager.isFree())
        // Recording a purchase through a fresh repository for the app is enough to change what
        // isFree reports.
        AppUnlockRepositoryImpl(app).purchasedInApp()
        assertFalse(AppSettingsManager.isFree())
    }
}
