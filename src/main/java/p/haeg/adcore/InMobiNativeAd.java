package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * InMobi native ad whose metadata lookups all go through a NativeAdHelper. The helper is built
 * from the registry's InMobi native config and keyed to the wrapper's mediation SDK.
 */
public class InMobiNativeAd extends BaseNativeAd {
    public final AdInfo adWrapper;
    public final NativeAdHelper nativeAd;

    public InMobiNativeAd(@NonNull Object ad, @NonNull AdInfo adWrapper) {
        this.adWrapper = adWrapper;
        this.nativeAd = new NativeAdHelper(
                (NativeAdLoader) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.INMOBI, AdFormat.NATIVE),
                adWrapper.getMediationSdk(),
                AdFormat.NATIVE,
                ReflectionId.INMOBI_NATIVE_JSON
        );
    }

    @NonNull
    @Override
    public String getCreativeIdentifier(@Nullable Object ad) {
        // The passed ad is ignored; the id comes from what the helper extracted after onAdLoaded.
        return nativeAd.getCreativeId();
    }

    @Override
    public AdFormatType getAdType() {
        return AdFormatType.NATIVE_AD;
    }

    @Override
    public void destroyAd() {
        nativeAd.release();
    }

    @Override
    @Nullable
    public MetaDataExtractor2 getAdapter() {
        return nativeAd;
    }

    @Nullable
    @Override
    public String getAdTag() {
        return nativeAd.getAdTag();
    }

    @Nullable
    @Override
    public String getAdRequestTag() {
        return nativeAd.getRequestTag();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }
    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Not applicable
        return null;
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // Not applicable
        return null;
    }
    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @NonNull
    @Override
    public AdAnalytics getAdConfig() {
        return adWrapper.getAdAnalytics(AdFormat.NATIVE);
    }

    @Override
    public void onAdRendered() {

    }

    @Nullable
    @Override
    public AdSdk getAdSdkType() {
        return adWrapper.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The helper receives only a weak reference, so it does not keep the ad alive.
        nativeAd.bindReference(new WeakReference<>(ad));
    }

    @Override
    public void clear() {
        // clear resets both the helper and the wrapper, whereas destroyAd only releases the
        // helper.
        nativeAd.reset();
        adWrapper.clear();
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }
}
