/*
 * Presents an InMobi native ad as a BaseNativeAd. The creative id and metadata come from a
 * MintegralNativeMetaDataExtractor, built with the registry's InMobi native config and the
 * INMOBI_NATIVE_JSON reflection id. Mediator, ad unit, placement and analytics data come from the
 * AdInfo wrapper. The container, label, tag, SDK ad id, display and activity hooks are not used.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAd extends BaseNativeAd {
    public final AdInfo adWrapper;
    public final MintegralNativeMetaDataExtractor nativeAd;

    public InMobiNativeAd(@NonNull Object ad, @NonNull AdInfo adWrapper) {
        this.adWrapper = adWrapper;
        this.nativeAd = new MintegralNativeMetaDataExtractor(
                (NativeAdNetworkConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.INMOBI, AdFormat.NATIVE),
                adWrapper.getMediationSdk(),
                AdFormat.NATIVE,
                ReflectionId.INMOBI_NATIVE_JSON
        );
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object ad) {
        return nativeAd.getCreativeId();
    }

    @Override
    public AdFormatType getAdType() {
        return AdFormatType.NATIVE_AD;
    }

    @Override
    public void destroy() {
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
        return null;
    }

    @Nullable
    @Override
    public String getSdkAdId() {
        return null;
    }

    @NonNull
    @Override
    public String getMediatorName() {
        return adWrapper.getMediatorName();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Nullable
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }
    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        // Not applicable
        return null;
    }

    @Nullable
    @Override
    public String getAdLabel() {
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
    public AdAnalytics getAdSize() {
        return adWrapper.getAnalytics(AdFormat.NATIVE);
    }

    @Override
    public void onAdDisplayed() {

    }

    @Nullable
    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The extractor receives the ad only through a WeakReference, so it does not keep the ad
        // alive.
        nativeAd.onAdLoaded(new WeakReference<>(ad));
    }

    @Override
    public void release() {
        // release resets both the helper and the wrapper, whereas destroy only releases the
        // helper.
        nativeAd.release();
        adWrapper.clear();
    }

    @Override
    public void setActivity(Activity activity) {

    }
}
