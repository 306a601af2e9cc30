/*
 * Calls each ad network's initializer or consent updater, then reads back what that network's SDK
 * ended up holding, so each assertion checks one value handed across. The first test covers Amazon
 * slot registration, its consent-platform setting and the legacy consent answer. The second passes
 * one decoded Google additional consent and one TCF string to several networks in turn.
 */
package com.garlano.coreprovider.ads.networks

import com.amazon.device.ads.AdRegistration
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.coreprovider.ads.networks.criteo.CriteoInitializer
import com.garlano.coreprovider.ads.networks.digitalturbine.DtExchangeInitializer
import com.garlano.coreprovider.ads.networks.inmobi.InMobiInitializer
import com.garlano.coreprovider.ads.networks.ironsource.IronSourceInitializer
import com.garlano.coreprovider.ads.networks.tappx.TappxInitializer
import com.garlano.coreprovider.ads.networks.unityads.UnityAdsInitializer
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.tappx.sdk.android.Tappx
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkInitializersTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun amazonRegistersSlotsAndTakesTheLegacyAnswer() {
        // As the asserts below show, the first slot argument lands in the premium banner group and
        // the last becomes the interstitial slot id, while the plain banner group is not
        // registered.
        AmazonAdsInitializer.init(app, GoogleAdsConsent(app), "amazon-key", "premium-slot", "", "interstitial-slot")

        assertEquals("interstitial-slot", AmazonAdsInitializer.SLOT_ID_INTERSTITIAL)
        assertEquals("premium-slot", AdRegistration.getSlotGroup(AmazonAdsInitializer.SLOT_GROUP_BANNER_PREMIUM)!!.slots.single().slotUUID)
        assertNull(AdRegistration.getSlotGroup(AmazonAdsInitializer.SLOT_GROUP_BANNER))
        // Consent not known yet: the user counts as inside the consent region.
        assertEquals(AdRegistration.CMPFlavor.GOOGLE_CMP, AdRegistration.getCMPFlavor())

        // A declined legacy answer, with an Amazon key present, becomes an explicit no.
        AmazonAdsInitializer.updateLegacyConsent(hasAmazonAppKey = true, isConsentAccepted = false)
        assertEquals(AdRegistration.ConsentStatus.EXPLICIT_NO, AdRegistration.getConsentStatus())
    }

    @Test
    fun gdprConsentIsHandedToEachNetwork() {
        val tcString = "CONSENT"
        // The same decoded value is handed to several networks, and the asserts fix each one's
        // outcome in its own form: true for IronSource and the string "false" for Unity Ads.
        val additionalConsent = TcfExtensions.decodeGoogleAdditionalConsent("1~2878")

        IronSourceInitializer.init("iron-key")
        IronSourceInitializer.updateGdprConsent(additionalConsent)
        assertEquals(true, IronSource.getConsent())

        UnityAdsInitializer.changeGdprConsent(app, additionalConsent)
        // Unity Ads takes consent as metadata, which is read back here as the string stored under
        // gdpr.consent.
        assertEquals("false", app.getSharedPreferences("unityads-stand-in-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null))

        // The first argument becomes the GDPR-applies flag, which is read back as "1".
        InMobiInitializer.init(true, tcString)
        assertEquals("1", InMobiSdk.getGDPRConsent().getString(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES))
        assertEquals(tcString, InMobiSdk.getGDPRConsent().getString(InMobiSdk.IM_GDPR_CONSENT_IAB))

        DtExchangeInitializer.updateGdprConsent(true, tcString)
        assertEquals(tcString, InneractiveAdManager.getGdprConsentString())
        // When GDPR does not apply, the consent string is cleared rather than kept.
        DtExchangeInitializer.updateGdprConsent(false, tcString)
        assertNull(InneractiveAdManager.getGdprConsentString())

        TappxInitializer.updateGdprConsent(app, gdprApplies = true, hasConsentForVendor = true, tcString = tcString)
        assertEquals(true, Tappx.getPrivacyManager(app).personalInfoConsent)
        assertEquals(tcString, Tappx.getPrivacyManager(app).gdprConsent)

        // Criteo refuses an empty publisher id; the initializer keeps the app running.
        CriteoInitializer.init(app, "")
    }
}
