/*
 * Builds the controller for a rewarded ad from mediation parameters. It maps the mediation network
 * to a rewarded InterstitialAdType and, for several networks, first runs
 * InterstitialValidator.checkListener with a network-specific message. It then stores that type
 * and the REWARDED format on the params and lets InterstitialValidator create the controller. A
 * network with no case throws IntegrationException.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

public class RewardedAdapterFactory {

    @Nullable
    public static AdController createRewardedAd(@NonNull MediationParams mediationParams) throws IntegrationException {
        InterstitialAdType interstitialAdType;

        // Only some networks are passed to checkListener: FYBER, APPLOVIN/MAX, FACEBOOK, ADMOB,
        // UNITY, GAM, IRONSOURCE, VUNGLE and PANGLE. The rest, such as PREBID or CUSTOM, get a
        // type without that check.
        switch (mediationParams.getMediation()) {
            case PREBID:
                interstitialAdType = InterstitialAdType.PREBID_REWARDED;
                break;
            case XMEDIATOR:
                interstitialAdType = InterstitialAdType.XMEDIATOR_REWARDED;
                break;
            case MINTEGRAL:
                interstitialAdType = InterstitialAdType.MINTEGRAL_REWARDED;
                break;
            case FYBER:
                InterstitialValidator.checkListener(mediationParams,
                        "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                interstitialAdType = InterstitialAdType.FYBER_REWARDED_AD;
                break;
            case APPODEAL:
                interstitialAdType = InterstitialAdType.APPDEAL_REWARDED;
                break;
            case INMOBI:
                interstitialAdType = InterstitialAdType.INMOBI_REWARDED;
                break;
            case AUTOMATTIC:
                interstitialAdType = InterstitialAdType.AUTOMATTIC_REWARDED;
                break;
            case MESON:
                interstitialAdType = InterstitialAdType.MESON_REWARDED;
                break;
            case CUSTOM:
                interstitialAdType = InterstitialAdType.CUSTOM_REWARDED;
                break;
            // APPLOVIN and MAX are handled alike and both become MAX_REWARDED_AD.
            case APPLOVIN:
            case MAX:
                InterstitialValidator.checkListener(mediationParams,
                        "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                interstitialAdType = InterstitialAdType.MAX_REWARDED_AD;
                break;
            case FACEBOOK:
                InterstitialValidator.checkListener(mediationParams,
                        "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                interstitialAdType = InterstitialAdType.FACEBOOK_REWARDED_AD;
                break;
            case ADMOB:
                InterstitialValidator.checkListener(mediationParams,
                        "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                interstitialAdType = InterstitialAdType.ADMOB_REWARDED_AD;
                break;
            case UNITY:
                InterstitialValidator.checkListener(mediationParams,
                        "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                interstitialAdType = InterstitialAdType.UNITY_REWARDED_AD;
                break;
            case GAM:
                InterstitialValidator.checkListener(mediationParams,
                        "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                interstitialAdType = InterstitialAdType.GAM_REWARDED_AD;
                break;
            case IRONSOURCE:
                InterstitialValidator.checkListener(mediationParams,
                        "IronSource Rewarded Ad Integration must have 'RewardedVideoListener' listener");
                interstitialAdType = InterstitialAdType.IRONSOURCE_REWARDED;
                break;
            case VUNGLE:
                InterstitialValidator.checkListener(mediationParams,
                        "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                interstitialAdType = InterstitialAdType.VUNGLE_REWARDED_AD;
                break;
            case PANGLE:
                InterstitialValidator.checkListener(mediationParams,
                        "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                interstitialAdType = InterstitialAdType.PANGLE_REWARDED;
                break;
            // Any other mediation value, for example one only supported for banners, throws
            // IntegrationException here, before the params are changed.
            default:
                throw new IntegrationException("Unexpected value: " + mediationParams.getMediation());
        }
        // The unit type and format must be set before createController, which builds the
        // controller from these same params.
        mediationParams.setUnitParams(interstitialAdType);
        mediationParams.setAdFormat(AdFormat.REWARDED);
        return InterstitialValidator.createController(mediationParams);
    }
}
