/*
 * Turns the caller's mediation parameters into an interstitial ad controller. It maps the
 * mediation to an interstitial unit type, runs a listener check for most networks, and stamps the
 * interstitial format onto the parameters before the validator builds the controller. An
 * unrecognised mediation raises IntegrationException.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class InterstitialAdFactory {

    /**
     * The parameters object is changed in place (unit params, ad format and, for ADCOLONY, the ad
     * object) before it is passed to createController.
     */
    public static @Nullable AdController create(@NonNull MediationParams mediationParams) throws IntegrationException {
        InterstitialAdType adType;
        switch (mediationParams.getMediation()) {
            // CUSTOM, AUTOMATTIC, MINTEGRAL, XMEDIATOR, INMOBI, APPODEAL and MESON set their type
            // without any checkListener call. Every other case passes checkListener the
            // requirement text for its network.
            case CUSTOM:
                adType = InterstitialAdType.CUSTOM_INTERSTITIAL;
                break;
            case AUTOMATTIC:
                adType = InterstitialAdType.AUTOMATTIC_INTERSTITIAL;
                break;
            case GAM:
                InterstitialValidator.checkListener(mediationParams, "GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                adType = InterstitialAdType.GAM_INTERSTITIAL;
                break;
            case ADMOB:
                InterstitialValidator.checkListener(mediationParams, "AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                adType = InterstitialAdType.ADMOB_INTERSTITIAL;
                break;
            // MAX falls through to APPLOVIN, so both share one check and the MAX interstitial
            // type.
            case MAX:
            case APPLOVIN:
                InterstitialValidator.checkListener(mediationParams, "Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                adType = InterstitialAdType.MAX_INTERSTITIAL;
                break;
            case IRONSOURCE:
                InterstitialValidator.checkListener(mediationParams, "IronSource Interstitial Ad Integration must have 'InterstitialListener' listener");
                adType = InterstitialAdType.IRONSOURCE_INTERSTITIAL;
                break;
            case UNITY:
                InterstitialValidator.checkListener(mediationParams, "Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                adType = InterstitialAdType.UNITY_INTERSTITIAL;
                break;
            case FACEBOOK:
                InterstitialValidator.checkListener(mediationParams, "Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                adType = InterstitialAdType.FACEBOOK_INTERSTITIAL;
                break;
            case VUNGLE:
                InterstitialValidator.checkListener(mediationParams, "Vungle Interstitial Ad Integration must have [com.vungle.ads.BaseAdListener]");
                adType = InterstitialAdType.VUNGLE_INTERSTITIAL;
                break;
            case MINTEGRAL:
                adType = InterstitialAdType.MINTEGRAL_INTERSTITIAL;
                break;
            case FYBER:
                InterstitialValidator.checkListener(mediationParams, "Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                adType = InterstitialAdType.FYBER_INTERSTITIAL;
                break;
            case PREBID:
                InterstitialValidator.checkListener(mediationParams, "Prebid Interstitial Ad Integration must have 'InterstitialAdUnitListener' listener");
                adType = InterstitialAdType.PREBID_INTERSTITIAL;
                break;
            case XMEDIATOR:
                adType = InterstitialAdType.XMEDIATOR_INTERSTITIAL;
                break;
            case PANGLE:
                InterstitialValidator.checkListener(mediationParams,"Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                adType = InterstitialAdType.PANGLE_INTERSTITIAL;
                break;
            case INMOBI:
                adType = InterstitialAdType.INMOBI_INTERSTITIAL;
                break;
            case APPODEAL:
                adType = InterstitialAdType.APPDEAL_INTERSTITIAL;
                break;
            case ADCOLONY:
                InterstitialValidator.checkListener(mediationParams, "AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                adType = InterstitialAdType.ADCOLONY_INTERSTITIAL;
                // The host's ad object is replaced with a fresh wrapper after the listener check
                // has run on the parameters as they were supplied.
                mediationParams.setAdObject(new AdColonyInterstitialWrapper());
                break;
            case MESON:
                adType = InterstitialAdType.MESON_INTERSTITIAL;
                break;
            // Any mediation without a case, including values added to the enum later, stops here
            // instead of producing a controller.
            default:
                throw new IntegrationException("Unexpected value: " + mediationParams.getMediation());
        }
        // Both settings must be in place before createController, which receives the same
        // parameters object.
        mediationParams.setUnitParams(adType);
        mediationParams.setAdFormat(AdFormat.INTERSTITIAL);
        return InterstitialValidator.createController(mediationParams);
    }
}
