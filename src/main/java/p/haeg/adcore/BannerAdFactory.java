/*
 * Maps the mediation named in MediationParams to a banner unit type, stamps the params with that
 * type and AdFormat.BANNER, and hands them to InterstitialValidator.createController. For
 * FACEBOOK, PANGLE, FYBER and ADCOLONY a listener check runs first, with a message naming the
 * listener each integration expects. FYBER also requires the ad object to be a FyberBannerWrapper.
 * Any mediation without a case throws IntegrationException, so supporting a new network needs a
 * case here.
 */
package p.haeg.adcore;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class BannerAdFactory {
    /**
     * Mutates the passed MediationParams before building the controller. IntegrationException is
     * thrown for a mediation with no case, or for a Fyber ad object that is not a
     * FyberBannerWrapper.
     */
    public static @Nullable AdController createBannerAd(MediationParams mediationParams) throws IntegrationException {
        InterstitialAdType unitType;
        switch (mediationParams.getMediation()) {
            case APPODEAL:
                unitType = InterstitialAdType.APPDEAL_BANNER;
                break;
            // MAX and APPLOVIN fall through to the same MAX_BANNER unit type.
            case MAX:
            case APPLOVIN:
                unitType = InterstitialAdType.MAX_BANNER;
                break;
            case GAM:
                unitType = InterstitialAdType.GAM_BANNER;
                break;
            case ADMOB:
                unitType = InterstitialAdType.ADMOB_BANNER;
                break;
            case XMEDIATOR:
                unitType = InterstitialAdType.XMEDIATOR_BANNER;
                break;
            case CUSTOM:
                unitType = InterstitialAdType.CUSTOM_BANNER;
                break;
            case FACEBOOK:
                InterstitialValidator.checkListener(mediationParams, "Facebook Banner Ad Integration must have 'AdListener' listener");
                unitType = InterstitialAdType.FACEBOOK_BANNER;
                break;
            case AUTOMATTIC:
                unitType = InterstitialAdType.AUTOMATTIC_BANNER;
                break;
            case MINTEGRAL:
                unitType = InterstitialAdType.MINTEGRAL_BANNER;
                break;
            case PANGLE:
                InterstitialValidator.checkListener(mediationParams, "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                unitType = InterstitialAdType.PANGLE_BANNER;
                break;
            case IRONSOURCE:
                unitType = InterstitialAdType.IRONSOURCE_BANNER;
                break;
            case VUNGLE:
                unitType = InterstitialAdType.VUNGLE_BANNER;
                break;
            case INMOBI:
                unitType = InterstitialAdType.INMOBI_BANNER;
                break;
            case PREBID:
                unitType = InterstitialAdType.PREBID_BANNER;
                break;
            case FYBER:
                InterstitialValidator.checkListener(mediationParams, "Fyber Banner Ad Integration must have 'BannerListener' listener");
                // Both the listener check and the container type check must pass before
                // FYBER_BANNER is chosen.
                if (mediationParams.getAdObject() instanceof FyberBannerWrapper) {
                    unitType = InterstitialAdType.FYBER_BANNER;
                } else {
                    throw new IntegrationException("Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View");
                }
                break;
            case UNITY:
                unitType = InterstitialAdType.UNITY_BANNER;
                break;
            case MESON:
                unitType = InterstitialAdType.MESON_BANNER;
                break;
            case ADCOLONY:
                InterstitialValidator.checkListener(mediationParams, "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                unitType = InterstitialAdType.ADCOLONY_BANNER;
                break;
            default:
                throw new IntegrationException("Unexpected value: " + mediationParams.getMediation());
        }
        // Unit type and format are set only after a case completes, so a thrown exception leaves
        // the params unchanged by this method.
        mediationParams.setUnitParams(unitType);
        mediationParams.setAdFormat(AdFormat.BANNER);
        return InterstitialValidator.createController(mediationParams);
    }
}
