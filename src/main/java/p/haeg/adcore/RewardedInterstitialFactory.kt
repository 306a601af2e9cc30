/*
 * Builds the controller for rewarded interstitial ads. It accepts only AdMob or GAM mediation with
 * a listener present and throws IntegrationException for any other setup. Before it hands off to
 * InterstitialValidator, it writes the unit type and ad format into the given MediationParams.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class RewardedInterstitialFactory {
    companion object {
        @Throws(IntegrationException::class)
        fun createRewardedInterstitial(mediationParams: MediationParams): AdController? {
            // The when expression throws before the assignment happens, so on failure the caller's
            // MediationParams is left unmodified.
            mediationParams.unitParams = when (mediationParams.mediation) {
                AdSdk.ADMOB -> {
                    if (mediationParams.adListener != null) {
                        InterstitialAdType.ADMOB_REWARDED_INTERSTITIAL_AD
                    } else {
                        throw IntegrationException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                    }
                }

                AdSdk.GAM -> {
                    if (mediationParams.adListener != null) {
                        InterstitialAdType.GAM_REWARDED_INTERSTITIAL_AD
                    } else {
                        throw IntegrationException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                    }
                }

                else -> {
                    throw IntegrationException("Unsupported Mediation: ${mediationParams.mediation}")
                }
            }
            // The format is set after the unit type, so the validator receives both values on the
            // same params object.
            mediationParams.adFormat = AdFormat.REWARDED_INTERSTITIAL
            return InterstitialValidator.createController(mediationParams)
        }
    }
}
