/*
 * Wraps one registry of ad controllers, and the three removal calls forward straight to it.
 * mediationIntegrated is volatile, so a value set on one thread is seen by isMediationIntegrated
 * on another.
 */
package com.appharbr.sdk.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.adcore.AdController
import p.haeg.adcore.AdInstanceRegistry

/**
 * The ads verified for a mediation platform that integrates the SDK directly, apart from the ads
 * the publisher hands in. Integrated is false until such a platform registers.
 */
class AdQualityAdapterManager {
    val directMediationAdReferences = AdInstanceRegistry<AdController>()
    @Volatile
    var mediationIntegrated = false

    fun isMediationIntegrated(): Boolean = mediationIntegrated

    fun removeAllViews() = directMediationAdReferences.clearAll()

    fun removeBannerViews(views: List<ViewGroup>) = directMediationAdReferences.removeAllBanners(views)

    fun removeAd(adFormat: AdFormat, ad: Any) = directMediationAdReferences.removeAd(adFormat, ad)
}
