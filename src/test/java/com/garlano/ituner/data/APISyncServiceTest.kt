/*
 * Drives APISyncService end to end: the splash presenter starts it, Robolectric builds it from the
 * started intent, and the test polls until the service stops itself. setUp registers a radio on
 * the server and stores one playback event. A run that sends statistics must therefore upload that
 * event and clear it, and a run that fetches must store "Radio Five". The tests set the stored
 * locale and the last request and receive times to show when a sync is let through and when it is
 * held back.
 */
package com.garlano.ituner.data

import androidx.core.os.ConfigurationCompat
import com.garlano.coreprovider.android.OSFixes
import com.garlano.ituner.MyApplication
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.standin.MyTunerServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.splash.SplashPresenter

@RunWith(RobolectricTestRunner::class)
class APISyncServiceTest {
    private lateinit var server: MyTunerServerStandIn
    private val app get() = MyApplication.getInstance()
    private val session get() = app.daoSession

    @Before
    fun setUp() {
        server = MyTunerServerStandIn("metadata-key")
        System.setProperty(API.BASE_URL_PROPERTY, server.baseUrl())
        // Radio 5 is served but not stored locally, so its presence after a sync shows that the
        // catalogue was fetched.
        server.putRadio(4_000_000_000, 5, "Radio Five", 1, 1, "RS")
        // A pending playback event for radio 1; a successful statistics upload removes it from the
        // table.
        session.gdaoAppPlaybackEventDao.insert(GDAOAppPlaybackEvent(null, 1L, "2026-12-14 10:00:00", "2026-12-14 10:00:02",
            "2026-12-14 10:30:00", true, 2L, null, false, null, null, null, "home"))
    }

    @After
    fun tearDown() {
        System.clearProperty(API.BASE_URL_PROPERTY)
        server.close()
    }

    /** Starts the sync as the splash's init task does, and waits until it stops itself. */
    private fun runSync() {
        // The view does nothing, because only the service that the presenter starts matters here.
        val view = object : SplashPresenter.SplashView { override fun startFinished() {} }
        SplashPresenter(view, app, CountryRadiosApplication.getInstance().uiRemoteConfig).startApp()
        // The next started service must be APISyncService, otherwise the test fails before
        // anything runs.
        val start = shadowOf(app).nextStartedService
        assertEquals(APISyncService::class.java.name, start.component!!.className)
        // startCommand runs onStartCommand, but the work continues off the test thread, which is
        // why the test polls.
        val service = Robolectric.buildService(APISyncService::class.java, start).create().startCommand(0, 1).get()
        // Polls every 100 ms for up to 60 seconds; the assert below turns a timeout into a
        // failure.
        val deadline = System.currentTimeMillis() + 60_000
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * The device locale in the same simplified form that the sync stores, so it can be compared
     * with the stored setting.
     */
    private fun currentLocale() =
        OSFixes.localeToSimplifiedString(ConfigurationCompat.getLocales(app.resources.configuration).get(0)!!)

    /**
     * In seconds, the unit in which the request timestamps are stored.
     */
    private fun now() = System.currentTimeMillis() / 1000

    @Test
    fun syncSendsStoredEventsAndStoresReceivedRadios() {
        // A changed locale passes the throttle of a request made just now.
        Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, "xx")
        // The last request was made just now, so only the locale mismatch lets this run fetch.
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, now().toString())

        runSync()

        val stats = server.receivedStatistics().single()
        assertEquals(Preferences.getDeviceToken(), stats["device_token"].asString)
        assertEquals(1L, stats["plays"].asJsonArray[0].asJsonObject["radio"].asLong)
        assertEquals(0L, session.gdaoAppPlaybackEventDao.count())
        assertEquals("Radio Five", Radio.get(session, 5)?.name)
        // After the fetch, the stored locale has been replaced by the current one.
        assertEquals(currentLocale(), Setting.getStringSetting(session, Setting.SETTING_CURRENT_LOCALE))
    }

    @Test
    fun sameLocaleIsThrottledByTheLastRequestAndTheLastReceive() {
        Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, currentLocale())
        // Same locale and a request one minute ago, so the first run is held back from fetching.
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, (now() - 60).toString())
        runSync()

        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, (now() - 600).toString())
        // Second run: the last request was ten minutes ago and the last receive seven hours ago,
        // and the run is still held back.
        Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_RECEIVED, (now() - 3600 * 7).toString())
        runSync()

        // Neither run fetched radio 5, yet statistics arrived exactly once across the two runs.
        assertNull(Radio.get(session, 5))
        assertEquals(1, server.receivedStatistics().size)
    }
}
