/*
 * Checks how the two ad-parameter parsers treat JSON text. AppOpenRemoteParameters.parse falls
 * back to DEFAULT one field at a time. AppHarbrParams.parse keeps a valid object but turns a
 * negative or absent limit into null, and returns null when the text is not a JSON object.
 */
package com.tordato.countryradios.remoteconfig

import com.garlano.coreprovider.ads.appharbr.AppHarbrParams
import com.garlano.coreprovider.ads.appopen.AppOpenRemoteParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteValuesTest {

    @Test
    fun appOpenParametersTakeTheDefaultForEachMissingOrWrongField() {
        // The string "soon" is not a boolean, so the expected value below overrides only
        // multipleAds and minutesBetweenBackgroundAds.
        val parsed = AppOpenRemoteParameters.parse("""{"app_open_multiple":true,"app_open_splash_session":"soon","minutes_between_background_ads":3}""")
        assertEquals(AppOpenRemoteParameters.DEFAULT.copy(multipleAds = true, minutesBetweenBackgroundAds = 3), parsed)
        // Text that is not JSON at all must yield DEFAULT rather than throw.
        assertEquals(AppOpenRemoteParameters.DEFAULT, AppOpenRemoteParameters.parse("not json"))
    }

    @Test
    fun appHarbrParamsDropANegativeOrMissingLimitAndRefuseBadJson() {
        assertEquals(AppHarbrParams(muteSound = true, interstitialSecondsLimit = 30), AppHarbrParams.parse("""{"mute_sound":true,"interstitial_seconds":30}"""))
        assertEquals(AppHarbrParams(muteSound = false, interstitialSecondsLimit = null), AppHarbrParams.parse("""{"interstitial_seconds":-5}"""))
        assertNull(AppHarbrParams.parse("[1,2]"))
    }
}
