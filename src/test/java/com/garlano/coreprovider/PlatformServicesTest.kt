/*
 * Robolectric checks of the platform wrappers: the cast options and route button, the location
 * provider with and without permission, the analytics service, the Play services probe, locale
 * names and the tablet check. Each test builds its subject on the test application and asserts on
 * the result directly. The one exception is the granted-permission location case, which pumps the
 * main looper until the failure callback runs.
 */
package com.garlano.coreprovider

import android.Manifest
import android.os.Looper
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.common.api.ApiException
import android.view.View
import com.garlano.coreprovider.analytics.FirebaseAnalyticsService
import com.garlano.coreprovider.android.OSFixes
import com.garlano.coreprovider.cast.GoogleCastMediaButton
import com.garlano.coreprovider.cast.GoogleCastOptionsProvider
import com.garlano.coreprovider.location.LocationProviderImpl
import com.garlano.coreprovider.utils.Utils
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PlatformServicesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun castUsesTheReceiverIdOfTheResources() {
        assertEquals("CC1AD845", GoogleCastOptionsProvider().getCastOptions(app).receiverApplicationId)

        // The button starts hidden, so the visibility check below shows that setup made it
        // visible.
        val button = MediaRouteButton(app).apply { visibility = View.GONE }
        GoogleCastMediaButton.setup(app, button)
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun lastLocationFailsWithoutPermission() {
        var failure: Throwable? = null
        // Without location permission the failure callback runs before getLastLocation returns,
        // and it gets a RuntimeException.
        LocationProviderImpl(app).getLastLocation({ }, { failure = it })

        assertTrue(failure is RuntimeException)
    }

    @Test
    fun lastLocationWithPermissionAsksTheFusedProvider() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        var failure: Throwable? = null
        LocationProviderImpl(app).getLastLocation({ }, { failure = it })
        // Up to 50 rounds of idling the looper with a 20 ms sleep between them, about one second,
        // give the fused provider time to answer.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (failure != null) return@repeat
            Thread.sleep(20)
        }

        // This device has no Play services, so the fused provider answers with an API error.
        assertTrue(failure is ApiException)
    }

    @Test
    fun analyticsServiceSendsEventsAndMarksThePlatform() {
        val service = FirebaseAnalyticsService(app)
        service.logEvent("clicked_home", null)

        val firebase = FirebaseAnalytics.getInstance(app)
        // Both checks read the shared FirebaseAnalytics instance for the app: the service sets
        // DEVICE_PLATFORM to google and forwards the event name.
        assertEquals("google", firebase.getUserProperty("DEVICE_PLATFORM"))
        assertEquals(listOf("clicked_home"), firebase.loggedEvents)
    }

    @Test
    fun playServicesAreMissingOnThisDevice() {
        assertFalse(GooglePlayServices.isAvailable(app))
        assertFalse(GooglePlayServices.exists(app))
    }

    @Test
    fun legacyLanguageCodesAreSimplified() {
        // The old codes iw and in become he and id, a current code such as pt is kept, and the
        // country follows an underscore.
        assertEquals("he_IL", OSFixes.localeToSimplifiedString(Locale("iw", "IL")))
        assertEquals("id_ID", OSFixes.localeToSimplifiedString(Locale("in", "ID")))
        assertEquals("pt_BR", OSFixes.localeToSimplifiedString(Locale("pt", "BR")))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletLayoutIsToldByTheSmallestWidth() {
        assertTrue(Utils.isTablet(app))
    }
}
