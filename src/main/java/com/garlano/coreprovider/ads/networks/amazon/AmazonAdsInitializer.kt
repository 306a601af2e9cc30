/*
 * Configures the Amazon ad SDK once an app key is given, then registers the banner slot groups and
 * keeps the interstitial slot id for later reads. init registers the key first, then sets
 * geolocation, AdMob network info and, inside the consent region, the Google CMP flavor, and then
 * adds slots. Legacy consent is forwarded only after the SDK reports it is initialized.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize
import com.garlano.coreprovider.consent.AdsConsent

object AmazonAdsInitializer {

    const val SLOT_GROUP_BANNER = "Tordato_SlotGroup_Banners"
    const val SLOT_GROUP_BANNER_PREMIUM = "Tordato_SlotGroup_Banners_Premium"

    data class SlotInfo(val width : Int, val height : Int, val slotId: String)

    /**
     * Only init writes this, through initInterstitialSlot, and an early return for an empty appKey
     * leaves it unchanged.
     */
    var SLOT_ID_INTERSTITIAL = ""
        private set

    /**
     * Each SlotInfo becomes one DTBAdSize, added to the group in list order.
     */
    private fun createSlotGroup(name : String, slots : List<SlotInfo>) : AdRegistration.SlotGroup {
        return AdRegistration.SlotGroup(name).apply {
            slots.forEach {  slot ->
                addSlot(DTBAdSize(slot.width, slot.height,slot.slotId))
            }
        }
    }

    /**
     * Each group is registered only when its id is non-empty, so an empty id means no group is
     * added under that name. Both groups use a single 320x50 slot.
     */
    private fun initBannerSlotGroups(bannerPremiumHardcodedSlotId: String,
                                     bannerSlotId: String) {
        if (bannerPremiumHardcodedSlotId.isNotEmpty()) {
            AdRegistration.addSlotGroup(createSlotGroup(SLOT_GROUP_BANNER_PREMIUM, listOf(SlotInfo(320, 50, bannerPremiumHardcodedSlotId))))
        }
        if (bannerSlotId.isNotEmpty()) {
            AdRegistration.addSlotGroup(createSlotGroup(SLOT_GROUP_BANNER, listOf(SlotInfo(320, 50, bannerSlotId))))
        }
    }

    private fun initInterstitialSlot(interstitialSlotId: String) {
        SLOT_ID_INTERSTITIAL = interstitialSlotId
    }

    fun init(application: Application,
             adsConsent: AdsConsent,
             appKey: String,
             bannerPremiumSlotId: String,
             bannerSlotId: String,
             interstitialSlotId: String) {
        // This returns before any AdRegistration call, so no slot groups are added and the
        // interstitial id is not updated.
        if (appKey.isEmpty()) {
            return
        }

        AdRegistration.enableLogging(false)
        AdRegistration.enableTesting(false)

        AdRegistration.getInstance(appKey, application)
        AdRegistration.useGeoLocation(true)
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))

        // Outside the consent region no CMP flavor is set at all.
        if (adsConsent.isUserInsideConsentRegion()) {
            AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.GOOGLE_CMP)
        }

        initBannerSlotGroups(bannerPremiumSlotId, bannerSlotId)

        initInterstitialSlot(interstitialSlotId)
    }

    fun updateLegacyConsent(hasAmazonAppKey: Boolean, isConsentAccepted: Boolean) {
        // Both conditions must hold. For example, (true, false) sends EXPLICIT_NO, while a false
        // hasAmazonAppKey sends nothing whatever the consent value.
        if (AdRegistration.isInitialized() && hasAmazonAppKey) {
            AdRegistration.setConsentStatus(if (isConsentAccepted) AdRegistration.ConsentStatus.EXPLICIT_YES else AdRegistration.ConsentStatus.EXPLICIT_NO)
        }
    }

    fun updateGdprConsent() {
    }
}
