/*
 * Wraps an AppLovin MAX banner view so its callbacks can be observed and passed on. onStart
 * captures the app's own listener from the view into adListener, and getAdLoadListener exposes
 * internalListener, a MaxBannerListener that forwards to it. onReset puts internalListener back on
 * the view once an app listener has been captured. When an ad loads, the listener uses
 * createAdInfo for the MAX-level record and resolveSdkObject to swap in the underlying network's
 * banner object where reflection finds one.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.vungle.warren.VungleBanner;

public class MaxBannerAdapter extends AdAdapterBase<MaxAdView> {

    /**
     * Set by onStart from the listener found on the view. It stays null if none was found or the
     * lookup failed, and MaxBannerListener then forwards nothing.
     */
    public MaxAdViewAdListener adListener;
    public final MaxAdViewAdListener internalListener = new MaxBannerListener(this);

    public MaxBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAd();
    }

    @Nullable
    @Override
    public Object getAdLoadListener() {
        return internalListener;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObject != null ? adObject.get() : null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }

    @Override
    public void onStart() {
        try {
            // Any exception, including one from a missing adObject, is only logged and leaves
            // adListener unchanged.
            Object listener = AppLovinAdUtils.INSTANCE.findAdListener(adObject.get());
            // Only a MaxAdViewAdListener is kept; any other object found is ignored.
            if (listener instanceof MaxAdViewAdListener) {
                adListener = (MaxAdViewAdListener) listener;
            }
        } catch (Exception e) {
            Logger2.logError(e.getMessage(), true);
        }
    }

    @Override
    public void onReset() {
        // internalListener is reinstalled only once an app listener was captured, so that
        // forwarding has a target.
        if (adListener != null) {
            adObject.get().setListener(internalListener);
        }
    }

    /**
     * Lets the listener resolve the ad network's own ad object.
     */
    public static Object resolveAdObject(MaxBannerAdapter parent, AdSdk sdk, Object object) {
        return parent.resolveSdkObject(sdk, object);
    }

    @NonNull
    public AdInfo createAdInfo(@NonNull MaxAdView object, String bid, Object empty) {
        // The bid and empty arguments are not used; the ad unit is read from the view itself.
        return new AdInfo(AdSdk.MAX, object, AdFormat.BANNER, object.getAdUnitId());
    }

    public final Object resolveSdkObject(AdSdk sdkType, Object adView) {
        Object object = adView;
        // Only APPLOVIN and VUNGLE are converted; any other SDK gets the input object back
        // unchanged.
        switch (sdkType) {
            case APPLOVIN: {
                BannerAdConfig configApplovin = (BannerAdConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.BANNER);
                // The class check guards the AppLovinAdView reference, so without that SDK the
                // original object is kept. The config's md value is passed through to
                // ReflectionUtils.find.
                if (ClassUtils.isClassAvailable("com.applovin.adview.AppLovinAdView")) {
                    Object converted = ReflectionUtils.find(ReflectionId.APPLOVIN_BANNER_OBJECT, AppLovinAdView.class, adView, configApplovin.getMaxAdViewConfig().getMd());
                    // A null result from the reflective lookup also leaves the original object in
                    // place.
                    if (converted != null) {
                        object = converted;
                    }
                }
                break;
            }
            case VUNGLE: {
                AdNetworkBannerConfig configVungle = (AdNetworkBannerConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.VUNGLE, AdFormat.BANNER);
                if (ClassUtils.isClassAvailable("com.vungle.warren.VungleBanner")) {
                    // Same pattern as the APPLOVIN case, using the Vungle banner class and the
                    // view config's md value.
                    Object converted = ReflectionUtils.find(ReflectionId.VUNGLE_BANNER_OBJECT, VungleBanner.class, adView, configVungle.getViewConfig().getMd());
                    if (converted != null) {
                        object = converted;
                    }
                }
                break;
            }
        }
        return object;
    }
}
