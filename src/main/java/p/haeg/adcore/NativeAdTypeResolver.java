/*
 * Chooses a native-ad subtype from the mediation platform and, for some platforms, the runtime
 * class of the ad object. It records that subtype and the NATIVE format on the mediation params,
 * then hands the params to InterstitialValidator to build the controller. The params are changed
 * in place before the controller is created, so the caller's object carries the chosen type
 * afterward.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAdTypeResolver {

    @Nullable
    public static AdController createNativeAdFormat(@NonNull MediationParams mediationParams) throws IntegrationException {
        // The type can stay null for ADMOB, FACEBOOK and GAM when the ad object matches neither
        // checked class. That null is still stored as the unit params and passed on.
        InterstitialAdType nativeAdType;
        switch (mediationParams.getMediation()) {
            case ADMOB:
                if (mediationParams.getAdObject() instanceof NativeAd) {
                    nativeAdType = InterstitialAdType.ADMOB_NATIVEAD;
                } else if (mediationParams.getAdObject() instanceof NativeCustomFormatAd) {
                    nativeAdType = InterstitialAdType.ADMOB_NATIVE_CUSTOM_AD;
                } else {
                    nativeAdType = null;
                }
                break;
            case FACEBOOK:
                // The banner check comes first, so an object that is both a NativeBannerAd and a
                // NativeAd takes the banner type.
                if (mediationParams.getAdObject() instanceof NativeBannerAd) {
                    nativeAdType = InterstitialAdType.FACEBOOK_NATIVE_BANNER_AD;
                } else if (mediationParams.getAdObject() instanceof com.facebook.ads.NativeAd) {
                    nativeAdType = InterstitialAdType.FACEBOOK_NATIVEAD;
                } else {
                    nativeAdType = null;
                }
                break;
            case GAM:
                if (mediationParams.getAdObject() instanceof NativeAd) {
                    nativeAdType = InterstitialAdType.GAM_NATIVEAD;
                } else if (mediationParams.getAdObject() instanceof NativeCustomFormatAd) {
                    nativeAdType = InterstitialAdType.GAM_NATIVE_CUSTOM_AD;
                } else {
                    nativeAdType = null;
                }
                break;
            // INMOBI, MINTEGRAL, PANGLE and VUNGLE each get one fixed type without the ad object
            // being inspected.
            case INMOBI:
                nativeAdType = InterstitialAdType.INMOBI_NATIVE;
                break;
            case MINTEGRAL:
                nativeAdType = InterstitialAdType.MINTEGRAL_NATIVEAD;
                break;
            // MAX and APPLOVIN share the MAX native type.
            case MAX:
            case APPLOVIN:
                nativeAdType = InterstitialAdType.MAX_NATIVE_AD;
                break;
            case PREBID:
                // A Prebid ad delivered as a Google NativeAd is handled as a GAM native ad;
                // anything else gets the Prebid type.
                if (mediationParams.getAdObject() instanceof NativeAd) {
                    nativeAdType = InterstitialAdType.GAM_NATIVEAD;
                } else {
                    nativeAdType = InterstitialAdType.PREBID_NATIVE;
                }
                break;
            case PANGLE:
                nativeAdType = InterstitialAdType.PANGLE_NATIVE;
                break;
            case VUNGLE:
                nativeAdType = InterstitialAdType.VUNGLE_NATIVE;
                break;
            default:
                // Any other platform throws here, before the params are changed.
                throw new IntegrationException("Do not support: " + mediationParams.getMediation() + " NativeAd format");
        }
        // For example, GAM with a NativeCustomFormatAd stores GAM_NATIVE_CUSTOM_AD here, and the
        // format becomes NATIVE for every branch.
        mediationParams.setUnitParams(nativeAdType);
        mediationParams.setAdFormat(AdFormat.NATIVE);
        return InterstitialValidator.createController(mediationParams);
    }
}
