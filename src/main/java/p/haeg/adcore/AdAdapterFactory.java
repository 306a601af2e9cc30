/*
 * Picks which ad network SDK should handle an ad and builds the per-network adapter for
 * interstitial, rewarded, banner and native formats. Each public entry point taking adLibSdk,
 * adUnitId and creationMethod first calls resolveAdSdk, then passes the result to the overload for
 * that format, which builds the adapter from the chosen SDK. Resolution reads the shared
 * configuration in SdkState.INSTANCE and the AdNetworkRegistry singleton. When the SDK is idle, no
 * configured or registered SDK fits, or no adapter is available for it, these entry points return
 * null. The interstitial, rewarded and banner overloads first give DynamicAdapterProvider a
 * chance, and fall back to a fixed switch only when it returns null.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;
import java.util.Map;

public class AdAdapterFactory {

    /**
     * Returns null at once while the SDK is idle. When the caller uses the ad library's own
     * adapter, adLibSdk is taken as is. Otherwise the configured ad units are searched by
     * placement first, and the registry is asked by creationMethod only when that search finds
     * nothing. A registry answer that fails isAdSdkUsable ends the call with null, and it is
     * reported only when it is NONE. Any SDK that gets through still needs an available adapter,
     * or the result is null.
     */
    @Nullable
    public static AdSdk resolveAdSdk(@NonNull AdSdk adLibSdk, @Nullable String adUnitId, boolean isUsingAdLibAdapter, @NonNull String creationMethod, AdFormat adFormat) {
        if (SdkState.INSTANCE.isIdle()) {
            return null;
        }
        AdSdk adSdk;
        if (isUsingAdLibAdapter) {
            adSdk = adLibSdk;
        } else {
            adSdk = findSdkForPlacement(adLibSdk, adUnitId, adFormat);
            if (adSdk == null) {
                adSdk = AdNetworkRegistry.getInstance().findAdSdk(adLibSdk, creationMethod, adFormat);
                // The early return here means a registry result rejected by the configuration
                // never reaches the adapter-availability check below.
                if (!isAdSdkUsable(adSdk, adFormat)) {
                    if (adSdk == AdSdk.NONE) {
                        reportUnsupportedNetwork(adLibSdk, adUnitId, creationMethod, adFormat);
                    }
                    return null;
                }
            }
        }
        // A NONE reached this way comes either from adLibSdk on the ad-library path or from a
        // registry answer that passed isAdSdkUsable. In both cases it is reported, but the method
        // still goes on to the availability check.
        if (adSdk == AdSdk.NONE) {
            reportUnsupportedNetwork(adLibSdk, adUnitId, creationMethod, adFormat);
        }

        if (AdNetworkRegistry.getInstance().isAdapterAvailable(adSdk)) {
            return adSdk;
        }
        return null;
    }

    /**
     * Resolves the SDK for the INTERSTITIAL format and delegates to the overload that takes the
     * resolved SDK. Null from resolution passes straight through as null.
     */
    @Nullable
    public static AdEventListener2 createInterstitialAdapter(
            @NonNull AdSdk adLibSdk,
            @Nullable String adUnitId,
            boolean isUsingAdLibAdapter,
            @NonNull String creationMethod,
            @NonNull AdNetworkParams adNetworkParams) {
        AdSdk adSdk = resolveAdSdk(adLibSdk, adUnitId, isUsingAdLibAdapter, creationMethod, AdFormat.INTERSTITIAL);
        if (adSdk == null)
            return null;
        return createInterstitialAdapter(adSdk, adNetworkParams);
    }

    /**
     * Same flow as the interstitial entry point, but it resolves with the REWARDED format and
     * builds through the rewarded switch.
     */
    @Nullable
    public static AdEventListener2 createRewardedAdapter(
            @NonNull AdSdk adLibSdk,
            @Nullable String adUnitId,
            boolean isUsingAdLibAdapter,
            @NonNull String creationMethod,
            @NonNull AdNetworkParams adNetworkParams) {
        AdSdk adSdk = resolveAdSdk(adLibSdk, adUnitId, isUsingAdLibAdapter, creationMethod, AdFormat.REWARDED);
        if (adSdk == null)
            return null;
        return createRewardedAdapter(adSdk, adNetworkParams);
    }

    /**
     * Tags the params with the SDK and builds the rewarded-interstitial adapter for ADMOB or GAM
     * only. Any other SDK gives null. Unlike the per-format builders, it does not consult
     * DynamicAdapterProvider.
     */
    @Nullable
    public static AdEventListener2 createAdMobGamAdapter(
            @NonNull AdSdk adSdk,
            @NonNull AdNetworkParams adNetworkParams) {
        adNetworkParams.getMediatorExtraData().setAdSdk(adSdk);

        switch (adSdk) {
            case ADMOB:
                return new AdmobRewardedInterstitialAdapter(adNetworkParams);
            case GAM:
                return new GamRewardedInterstitialAdapter(adNetworkParams);
        }

        return null;
    }

    @Nullable
    public static AdEventListener2 createInterstitialAdapter(
            @NonNull AdSdk adSdk,
            @NonNull AdNetworkParams adNetworkParams) {

        // The SDK is written into the mediator extra data before any adapter is built. This way
        // the dynamic adapter and every adapter in the switch receive params already tagged with
        // the chosen SDK.
        adNetworkParams.getMediatorExtraData().setAdSdk(adSdk);

        // A dynamic adapter wins when the provider returns one. A null from the provider falls
        // through to the fixed per-network mapping.
        if (adNetworkParams.hasDynamicAdapter()) {
            AdEventListener2 listener = DynamicAdapterProvider.INSTANCE.createAdapter(AdFormat.INTERSTITIAL, adNetworkParams);
            if (listener != null) return listener;
        }

        switch (adSdk) {
            case FACEBOOK:
                return new FacebookInterstitialAdapter(adNetworkParams);
            case APPLOVIN:
                return new AppLovinInterstitialAdapterFactory().create(adNetworkParams);
            case ADMOB:
                // ADMOB and GAM share NetworkAdVerifier here, and the adSdk argument tells the two
                // apart.
                return new NetworkAdVerifier(adNetworkParams, adSdk);
            case INMOBI:
                return new InMobiInterstitialAdapter(adNetworkParams);
            case IRONSOURCE:
                return new IronSourceInterstitialAdapter(adNetworkParams);
            case CHARTBOOST:
                return new ChartboostInterstitialAdapterFactory().create(adNetworkParams);
            case MINTEGRAL:
                return new MintegralInterstitialVerifier(adNetworkParams);
            case FYBER:
                return new FyberInterstitialAdapterFactory().create(adNetworkParams);
            case UNITY:
                return new UnityAdLoadResult(adNetworkParams);
            case VUNGLE:
                return new VungleAdLoadResult(adNetworkParams);
            case ADCOLONY:
                return new AdColonyInterstitialAdapter(adNetworkParams);
            case GAM:
                return new NetworkAdVerifier(adNetworkParams, adSdk);
            case PANGLE:
                return new AdWrapper(adNetworkParams);
            case PREBID:
                return new AdapterFactory().createAd(adNetworkParams);
            // SDKs without a case, such as MESON, which only the banner switch handles, give null.
            default:
                return null;
        }
    }

    @Nullable
    public static AdEventListener2 createRewardedAdapter(@NonNull AdSdk adSdk, @NonNull AdNetworkParams adNetworkParams) {
        // Same order as the interstitial builder: tag the params, try the dynamic adapter for
        // REWARDED, then fall back to the switch. Some networks map to a different class here than
        // for interstitials, for example GAM to GamRewardedAdapter instead of NetworkAdVerifier.
        adNetworkParams.getMediatorExtraData().setAdSdk(adSdk);

        if (adNetworkParams.hasDynamicAdapter()) {
            AdEventListener2 listener = DynamicAdapterProvider.INSTANCE.createAdapter(AdFormat.REWARDED, adNetworkParams);
            if (listener != null) return listener;
        }

        switch (adSdk) {
            case FACEBOOK:
                return new FacebookRewardedAdapter(adNetworkParams);
            case APPLOVIN:
                return new AppLovinRewardedAdapterFactory().create(adNetworkParams);
            case ADMOB:
                return new NetworkAdVerifier(adNetworkParams, adSdk);
            case INMOBI:
                return new InMobiRewardedAdapter(adNetworkParams);
            case IRONSOURCE:
                return new WebPageAdVerifier(adNetworkParams);
            case CHARTBOOST:
                return new ChartboostRewardedAdapterFactory().create(adNetworkParams);
            case MINTEGRAL:
                return new MintegralRewardedAd(adNetworkParams);
            case FYBER:
                return new FyberRewardedAdapterFactory().create(adNetworkParams);
            case UNITY:
                return new UnityRewardedAdapter(adNetworkParams);
            case VUNGLE:
                return new VungleAdLoadResult(adNetworkParams);
            case ADCOLONY:
                return new AdColonyRewardedAdapter(adNetworkParams);
            case GAM:
                return new GamRewardedAdapter(adNetworkParams);
            case PANGLE:
                return new EventReceiver(adNetworkParams);
            case PREBID:
                return new PrebidRewardedAdapter(adNetworkParams);
            default:
                return null;
        }
    }

    /**
     * Sends an AD_NETWORK_NOT_SUPPORTED event. Its data sink carries the ad unit, the caller's SDK
     * and the format. The message includes creationMethod, the SDK's initialization state and
     * whether the registry has loaded adapters.
     */
    public static void reportUnsupportedNetwork(@NonNull AdSdk adLibSdk, @Nullable String adUnitId, @NonNull String creationMethod, AdFormat adFormat) {
        AdDataSink adDataSink = new AdDataSink(adUnitId, null);
        adDataSink.setSdk(adLibSdk);
        adDataSink.setAdFormat(adFormat);
        AdEventReporter2.reportEvent(LogLevel.AD_NETWORK_NOT_SUPPORTED, "Do not support Ad Network with this description: " + creationMethod + "\n Is Initialization Done: " + SdkState.INSTANCE.getSdkInitialized() + "\n Adapter Loaded? " + AdNetworkRegistry.getInstance().isAdapterLoaded(), adDataSink);
    }

    /**
     * With no configuration loaded, every SDK counts as usable. Otherwise the result depends on
     * isSdkConfigured and hasFormatConfigured against that configuration, as combined below.
     */
    public static boolean isAdSdkUsable(AdSdk adSdk, AdFormat adFormat) {
        if (SdkState.INSTANCE.getSdkConfiguration() == null) {
            return true;
        }
        if (!isSdkConfigured(SdkState.INSTANCE.getSdkConfiguration(), adSdk) || hasFormatConfigured(adSdk, adFormat)) {
            return false;
        }
        return true;
    }

    @Nullable
    public static AdEventListener2 createBannerAdapter(
            @NonNull AdSdk adLibSdk,
            @Nullable String adUnitId,
            boolean isUsingAdLibAdapter,
            @NonNull String creationMethod, @NonNull AdNetworkParams adNetworkParams) {
        AdSdk adSdk = resolveAdSdk(adLibSdk, adUnitId, isUsingAdLibAdapter, creationMethod, AdFormat.BANNER);
        if (adSdk == null)
            return null;
        return createBannerAdapter(adSdk, adNetworkParams);
    }

    /**
     * Same order as the other builders, with the BANNER format. This is the only switch that maps
     * MESON. FACEBOOK and ADMOB share BannerAdVerifier, told apart by the adSdk argument.
     */
    @Nullable
    public static AdEventListener2 createBannerAdapter(
            @NonNull AdSdk adSdk,
            @NonNull AdNetworkParams adNetworkParams) {
        adNetworkParams.getMediatorExtraData().setAdSdk(adSdk);

        if (adNetworkParams.hasDynamicAdapter()) {
            AdEventListener2 listener = DynamicAdapterProvider.INSTANCE.createAdapter(AdFormat.BANNER, adNetworkParams);
            if (listener != null) return listener;
        }

        switch (adSdk) {
            case FACEBOOK:
                return new BannerAdVerifier(adNetworkParams, adSdk);
            case APPLOVIN:
                return new AppLovinBannerAdapter(adNetworkParams);
            case ADMOB:
                return new BannerAdVerifier(adNetworkParams, adSdk);
            case INMOBI:
                return new InMobiBannerAdapter(adNetworkParams);
            case IRONSOURCE:
                return new IronSourceBannerAdapter(adNetworkParams);
            case CHARTBOOST:
                return new ChartboostBannerAdapter(adNetworkParams);
            case MINTEGRAL:
                return new MintegralBannerWrapper(adNetworkParams);
            case FYBER:
                return new FyberBannerAd(adNetworkParams);
            case UNITY:
                return new UnityBannerAdapter(adNetworkParams);
            case VUNGLE:
                return new VungleBannerPlayer(adNetworkParams);
            case ADCOLONY:
                return new AdColonyBannerAdapter(adNetworkParams);
            case GAM:
                return new GamBannerAdapter(adNetworkParams);
            case PANGLE:
                return new PangleBannerAdapter(adNetworkParams);
            case PREBID:
                return new PrebidBannerAdapterFactory().create(adNetworkParams);
            case MESON:
                return new MesonBannerAdapter(adNetworkParams);
            default:
                return null;
        }
    }

    /**
     * Resolves the SDK for NATIVE first. With an AdConfig present, it then tries the config-driven
     * adapter and returns it when it is non-null. Only after that does it fall back to the
     * per-network switch. Each result pairs a JSON extractor with a native adapter in an
     * AdapterInfo.
     */
    @Nullable
    public static AdapterInfo createNativeAdapter(@NonNull AdSdk adLibSdk, @Nullable String adUnitId, boolean isUsingAdLibAdapter, @NonNull String creationMethod, @NonNull AdInfo adInfo, @NonNull Object ad, @Nullable AdConfig adConfig) {

        AdSdk adSdk = resolveAdSdk(adLibSdk, adUnitId, isUsingAdLibAdapter, creationMethod, AdFormat.NATIVE);

        if (adSdk == null)
            return null;

        if (adConfig != null) {
            AdapterInfo adapterWrapper = createNativeAdapter(adLibSdk, adInfo, ad, adConfig, adSdk, creationMethod);
            if (adapterWrapper != null) {
                return adapterWrapper;
            }
        }

        switch (adSdk) {
            case FACEBOOK:
                // Facebook native banner ads get their own adapter. Any other Facebook native
                // object uses the generic native adapter.
                if (ad instanceof NativeBannerAd) {
                    return new AdapterInfo(new FacebookNativeJsonExtractor(), new FacebookNativeBannerAdapter(adInfo));
                }
                return new AdapterInfo(new FacebookNativeJsonExtractor(), new FacebookNativeAdapter(adInfo));
            case APPLOVIN:
                return new AdapterInfo(new MaxNativeJsonExtractor(), new MaxNativeAd2(ad, adInfo));
            case ADMOB:
            case GAM:
                // ADMOB and GAM share one branch, and the ad object's runtime type picks the
                // reflection ids. NativeAd uses the unified JSON id. NativeCustomFormatAd uses the
                // custom-template adapter with the custom-format JSON id. Anything else uses the
                // JSON_2 id. Every path returns, so control never falls into the INMOBI case.
                if (ad instanceof NativeAd) {
                    return new AdapterInfo(new AdMobGamNativeJsonExtractor(), new AdMobGamNativeAdapter(adSdk, adInfo,
                            new AdmobGamNativeAdReflectionIds(
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                } else if (ad instanceof NativeCustomFormatAd) {
                    return new AdapterInfo(new AdMobGamNativeJsonExtractor(), new GamCustomTemplateNativeAdapter(adSdk, adInfo,
                            new AdmobGamNativeAdReflectionIds(
                                    ReflectionId.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                } else {
                    return new AdapterInfo(new AdMobGamNativeJsonExtractor(), new AdMobGamNativeAdapter(adSdk, adInfo,
                            new AdmobGamNativeAdReflectionIds(
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_JSON_2,
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                                    ReflectionId.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                }
            case INMOBI:
                return new AdapterInfo(new InMobiNativeJsonExtractor(), new InMobiNativeAd(ad, adInfo));
            case MINTEGRAL:
                return new AdapterInfo(new MintegralNativeJsonExtractor(), new MintegralNativeAdapter(ad, adInfo));
        }
        // Reached for SDKs without a native case, for example UNITY, so they yield no native
        // adapter.
        return null;
    }

    /**
     * Delegates to DynamicAdapterProvider with the ad info, ad object, config, creation method and
     * the NATIVE_AD type. The adLibSdk and adSdk arguments are not passed on.
     */
    public static AdapterInfo createNativeAdapter(AdSdk adLibSdk, AdInfo adInfo, Object ad, AdConfig adConfig, AdSdk adSdk, String creationMethod) {
        return DynamicAdapterProvider.INSTANCE.createNativeAdapter(adInfo, ad, adConfig, creationMethod, AdFormatType.NATIVE_AD);
    }

    /**
     * Scans the configured ad units per SDK and returns the first SDK, in the map's iteration
     * order, whose list for this format contains adUnitId. Returns null when there is no
     * configuration, no ad unit or no match.
     */
    @Nullable
    public static AdSdk findSdkForPlacement(AdSdk adSdk, @NonNull String adUnitId, AdFormat format) {
        if (SdkState.INSTANCE.getSdkConfiguration() != null && adUnitId != null) {
            for (Map.Entry<AdSdk, Map<AdFormat, List<String>>> entry : SdkState.INSTANCE.getSdkConfiguration().getAdUnitsPerSdk().entrySet()) {
                Map<AdFormat, List<String>> adSdkEntry = entry.getValue();
                if (adSdkEntry.containsKey(format)) {
                    List<String> adNetworkAdUnitList = adSdkEntry.get(format);
                    if (adNetworkAdUnitList != null) {
                        if (adNetworkAdUnitList != null && adNetworkAdUnitList.contains(adUnitId)) {

                            // ADMOB and GAM are treated as interchangeable, so the caller's choice
                            // wins. For example, adSdk=GAM with the unit listed under ADMOB
                            // returns GAM, while a unit listed under FACEBOOK returns FACEBOOK.
                            if (adSdk == AdSdk.ADMOB && entry.getKey() == AdSdk.GAM) {
                                return adSdk;
                            } else if (adSdk == AdSdk.GAM && entry.getKey() == AdSdk.ADMOB) {
                                return adSdk;
                            } else {
                                return entry.getKey();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean isSdkConfigured(@NonNull AHSdkConfiguration config, AdSdk adSdk) {
        return config.getAdSdks().contains(adSdk);
    }

    /**
     * Returns true only when a configuration exists, it has an entry for adSdk, and that entry has
     * a key for adFormat. The key is checked even if its list is empty.
     */
    public static boolean hasFormatConfigured(AdSdk adSdk, AdFormat adFormat) {
        if (SdkState.INSTANCE.getSdkConfiguration() == null) {
            return false;
        }
        if (!SdkState.INSTANCE.getSdkConfiguration().getAdUnitsPerSdk().containsKey(adSdk)) {
            return false;
        } else {
            return SdkState.INSTANCE.getSdkConfiguration().getAdUnitsPerSdk().get(adSdk).containsKey(adFormat);
        }
    }

}
