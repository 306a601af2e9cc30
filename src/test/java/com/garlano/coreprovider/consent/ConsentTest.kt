/*
 * Tests GoogleAdsConsent against a consent server whose region and form answers the tests set. It
 * also covers the mapping from TCF purposes to an ads mode, the decoding of Google additional
 * consent and the LegacyAdsConsent screen. The listener records every consent result, popup report
 * and legacy answer, so a test can assert both how many came and what they held.
 * preloadConsentInfo must finish, with the main looper idled, before a popup can be loaded and
 * shown. The form's answer is a TCF string built with the encoder library, together with an
 * additional consent string.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.garlano.coreprovider.consent.tcfextensions.getAdsMode
import com.google.android.ump.StandInConsentServer
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import com.iabtcf.encoder.TCStringEncoder
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<CmpConsentResult>()
    private val popups = mutableListOf<Boolean>()
    private val legacyAnswers = mutableListOf<Boolean>()

    private val listener = object : AdsCmpListener {
        override fun onCmpConsentChanged(hasConsent: Boolean, confirmResult: CmpConsentResult) {
            results += confirmResult
        }

        override fun onCmpPopupDisplayed(displayed: Boolean) {
            popups += displayed
        }

        override fun onLegacyConsentChanged(didOrDidNotConsent: Boolean) {
            legacyAnswers += didOrDidNotConsent
        }
    }

    /**
     * Puts the user back outside the EEA after each test, which is the region the other tests
     * assume.
     */
    @After
    fun leaveTheEea() = StandInConsentServer.setUserInsideEea(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds a minimal version 2 TCF string. The first range becomes purpose consents, the second
     * becomes purpose legitimate-interest transparency, and a null range adds none.
     */
    private fun tcString(consent: IntRange?, legitimateInterest: IntRange? = null): String =
        TCStringEncoder.newBuilder()
            .version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(300).cmpVersion(1).consentLanguage("EN").vendorListVersion(1).tcfPolicyVersion(2)
            .apply {
                consent?.forEach { addPurposesConsent(it) }
                legitimateInterest?.forEach { addPurposesLITransparency(it) }
            }
            .encode()

    /**
     * getAdsMode maps the purposes decoded from the string to one ads mode.
     */
    private fun adsMode(tcString: String) = TCString.decode(tcString, DecoderOption.LAZY).getAdsMode()

    @Test
    fun googleConsentFormAnswerGivesTheAdsModeOfTheTcfString() {
        StandInConsentServer.setUserInsideEea(true)
        val consent = GoogleAdsConsent(app)
        consent.addCmpListener(listener)
        var preload: Triple<Boolean, Boolean, Boolean>? = null
        // Receives whether preload succeeded, whether the user is inside the region and whether
        // consent is needed.
        consent.whenPreloadFinished { success, inside, needsConsent -> preload = Triple(success, inside, needsConsent) }

        consent.preloadConsentInfo(activity)
        idle()
        // Inside the EEA, preload succeeds and consent is needed.
        assertEquals(Triple(true, true, true), preload)
        assertTrue(consent.needsConsentForAdManager())

        consent.loadAndShowConsentPopup(activity, false)
        idle()
        assertTrue(StandInConsentServer.isFormOpen())
        assertEquals(1, popups.size)

        // Consent to purposes 1 to 10 gives exactly one full-consent result and clears the need
        // for consent.
        StandInConsentServer.answer(tcString(1..10), "1~2878.89")

        val result = results.single()
        assertTrue(result.insideGdpr)
        assertEquals(CmpConsentResult.AdsMode.FULL_CONSENT, result.adsMode)
        assertTrue(result.additionalConsent.hasUserConsented("2878"))
        assertFalse(result.additionalConsent.hasUserConsented("3234"))
        assertFalse(consent.needsConsentForAdManager())
        assertTrue(consent.userConsentedToTcfPersonalizedAds())
        assertTrue(consent.timestampFromLastConsent > 0)
    }

    @Test
    fun outsideTheEeaNoConsentIsNeededAndNoFormShows() {
        val consent = GoogleAdsConsent(app)
        consent.preloadConsentInfo(activity)
        idle()

        assertFalse(consent.needsUserConsent())
        assertFalse(consent.isUserInsideConsentRegion())
        consent.showConsentForm(activity)
        idle()
        assertFalse(StandInConsentServer.isFormOpen())
    }

    @Test
    fun adsModesFromTcfPurposes() {
        // Narrowing consent steps the mode down. Consent to 1..10 gives full consent. Consent to
        // 1..4 with legitimate interest in 2..10 gives personalized, and 1..2 with that interest
        // gives non-personalized. Legitimate interest alone gives limited ads, and purpose 1 alone
        // gives unknown.
        assertEquals(CmpConsentResult.AdsMode.FULL_CONSENT, adsMode(tcString(1..10)))
        assertEquals(CmpConsentResult.AdsMode.PERSONALIZED, adsMode(tcString(1..4, legitimateInterest = 2..10)))
        assertEquals(CmpConsentResult.AdsMode.NON_PERSONALIZED, adsMode(tcString(1..2, legitimateInterest = 2..10)))
        assertEquals(CmpConsentResult.AdsMode.LIMITED_ADS, adsMode(tcString(null, legitimateInterest = 2..10)))
        assertEquals(CmpConsentResult.AdsMode.UNKNOWN, adsMode(tcString(1..1)))
    }

    @Test
    fun limitedAdsAnswerTurnsOffAdMobCookies() {
        StandInConsentServer.setUserInsideEea(true)
        val consent = GoogleAdsConsent(app)
        consent.addCmpListener(listener)
        consent.preloadConsentInfo(activity)
        idle()
        consent.loadAndShowConsentPopup(activity, false)
        idle()

        StandInConsentServer.answer(tcString(null, legitimateInterest = 2..10), "1~")

        assertEquals(CmpConsentResult.AdsMode.LIMITED_ADS, results.single().adsMode)
        // -1 is the default when the key is absent, so reading 0 proves the limited-ads answer
        // wrote the cookie setting rather than leaving it unset.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("gad_has_consent_for_cookies", -1))
        assertFalse(consent.userConsentedToTcfPersonalizedAds())
    }

    @Test
    fun googleAdditionalConsentDecodesProviderIds() {
        val additionalConsent = TcfExtensions.decodeGoogleAdditionalConsent("1~1.35.41")

        assertTrue(additionalConsent.hasUserConsented("35"))
        // "3" is not consented even though "35" is, so ids are matched whole and not as prefixes.
        // The "2~1" form is rejected with an exception.
        assertFalse(additionalConsent.hasUserConsented("3"))
        assertTrue(runCatching { TcfExtensions.decodeGoogleAdditionalConsent("2~1") }.isFailure)
    }

    @Test
    fun legacyConsentScreenStoresTheAnswerAndTellsListeners() {
        // A fresh legacy consent has no answer yet, so it needs consent and reports personalized
        // ads as disabled.
        val consent = LegacyAdsConsent(app, "pub-1")
        consent.addCmpListener(listener)
        idle()
        assertTrue(consent.needsUserConsent())
        assertEquals(true, consent.legacyPersonalizedAdsDisabled())

        consent.loadAndShowConsentPopup(activity, true)
        // The popup is its own activity, so the intent it was started with is taken here and used
        // to build that activity for real.
        val started = shadowOf(activity).nextStartedActivity
        val screen = Robolectric.buildActivity(LegacyConsentActivity::class.java, started).setup().get()
        // Tapping yes finishes the screen and tells listeners true. It also stores the answer, so
        // consent is no longer needed and personalized ads are enabled.
        screen.findViewById<android.view.View>(com.garlano.coreprovider.ads.R.id.btn_consent_yes)!!.performClick()
        idle()

        assertTrue(screen.isFinishing)
        assertEquals(listOf(true), legacyAnswers)
        assertFalse(consent.needsUserConsent())
        assertEquals(false, consent.legacyPersonalizedAdsDisabled())
    }
}
