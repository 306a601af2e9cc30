/*
 * Gives Java callers two static helpers. checkListener rejects a MediationParams that has no ad
 * listener by throwing IntegrationException. createController maps params.unitParams to its
 * network wrapper in one when block, and every branch returns at once. Only an unmatched type
 * reaches the warning and the null return. A type without a branch here is therefore logged and
 * left unverified.
 */
package p.haeg.adcore

/** Checks what an integration hands in and builds the wrapper for the ad type the factory chose. */
internal object InterstitialValidator {
    @JvmStatic
    @Throws(IntegrationException::class)
    fun checkListener(params: MediationParams, message: String) {
        // Only a null listener fails; the message is supplied by the caller, so each ad type can
        // say what it is missing.
        if (params.adListener == null) throw IntegrationException(message)
    }

    /**
     * The wrapper of params.unitParams. A type whose network adapter is not in this build gets
     * none: the ad is then not verified and the publisher's own listener is used.
     */
    @JvmStatic
    fun createController(params: MediationParams): AdController? {
        // The match is on the enum value, and every wrapper is given the whole params, not only
        // unitParams.
        when (params.unitParams) {
            InterstitialAdType.VUNGLE_INTERSTITIAL -> return VungleInterstitialAdapter(params)
            InterstitialAdType.VUNGLE_REWARDED_AD -> return VungleRewardedWrapper(params)
            InterstitialAdType.UNITY_INTERSTITIAL -> return UnityInterstitialAdapter(params)
            InterstitialAdType.PANGLE_REWARDED -> return RewardedAdAdapter(params)
            InterstitialAdType.MINTEGRAL_BANNER -> return MintegralBannerAdapter(params)
            InterstitialAdType.FYBER_BANNER -> return FyberBannerAdapter(params)
            InterstitialAdType.FACEBOOK_BANNER -> return FacebookBannerLoader(params)
            InterstitialAdType.VUNGLE_BANNER -> return VungleBannerAdapter(params)
            InterstitialAdType.PANGLE_INTERSTITIAL -> return PangleInterstitialAdapter(params)
            InterstitialAdType.MINTEGRAL_REWARDED -> return MintegralRewardedAd2(params)
            InterstitialAdType.ADMOB_NATIVEAD -> return AdMobNativeAdAdapter(params)
            // Custom AdMob native ads and both GAM native types reuse the same AdMob native
            // wrapper as ADMOB_NATIVEAD.
            InterstitialAdType.ADMOB_NATIVE_CUSTOM_AD, InterstitialAdType.GAM_NATIVEAD, InterstitialAdType.GAM_NATIVE_CUSTOM_AD -> return AdMobNativeAdAdapter(params)
            InterstitialAdType.PREBID_NATIVE -> return PrebidNativeAdAdapter(params)
            InterstitialAdType.ADMOB_INTERSTITIAL -> return AdMobInterstitialAdapter(params)
            InterstitialAdType.ADMOB_REWARDED_AD -> return AdMobRewardedAdapter(params)
            InterstitialAdType.ADMOB_REWARDED_INTERSTITIAL_AD -> return AdmobRewardedInterstitialMediation(params)
            InterstitialAdType.ADMOB_BANNER -> return AdMobBannerAdapter(params)
            InterstitialAdType.GAM_INTERSTITIAL -> return GamInterstitialAdapter(params)
            InterstitialAdType.GAM_REWARDED_INTERSTITIAL_AD -> return GamRewardedInterstitialAdapter2(params)
            InterstitialAdType.GAM_BANNER -> return GamBannerPlayer(params)
            InterstitialAdType.PREBID_BANNER -> return PrebidBannerAdapter4(params)
            // PREBID_INTERSTITIAL is handled by GamInterstitialAdapter2.
            InterstitialAdType.PREBID_INTERSTITIAL -> return GamInterstitialAdapter2(params)
            InterstitialAdType.PANGLE_NATIVE -> return PangleNativeAdAdapter(params)
            InterstitialAdType.MAX_INTERSTITIAL -> return MaxInterstitialHandler(params)
            InterstitialAdType.MAX_REWARDED_AD -> return RewardedAdLoader(params)
            InterstitialAdType.MAX_BANNER -> return MaxBannerAdapter(params)
            InterstitialAdType.IRONSOURCE_REWARDED -> return IronSourceRewardedAdapter(params)
            InterstitialAdType.MAX_NATIVE_AD -> return MaxNativeAdapter(params)
            else -> {}
        }
        // Only a type with no branch above reaches this line, and its toString is used in the
        // message.
        Logger2.warn("No ${params.unitParams} adapter in this build; the ad is not verified", true)
        return null
    }
}
