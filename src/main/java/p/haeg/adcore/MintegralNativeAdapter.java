/*
 * Native adapter for Mintegral ads. It holds the ad object weakly and delegates creative id, text
 * values and data collection to a MintegralNativeMetaDataExtractor configured from the registry's
 * Mintegral native settings. The AdInfo wrapper supplies the ad unit, placement, container view,
 * analytics, mediator details and any creative id observed from the network. destroy tears down
 * all three, while release frees only the extractor.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralNativeAdapter extends BaseNativeAd {

    public final WeakReference<Object> adRef;
    public final MintegralNativeMetaDataExtractor creativeHelper;
    public final AdInfo adWrapper;

    /**
     * The registry's Mintegral NATIVE config is cast to NativeAdNetworkConfig. Any other config
     * type there would throw ClassCastException when the adapter is constructed.
     */
    public MintegralNativeAdapter(Object ad, AdInfo adWrapper) {
        super();
        this.adRef = new WeakReference<>(ad);
        this.adWrapper = adWrapper;
        creativeHelper = new MintegralNativeMetaDataExtractor((NativeAdNetworkConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.MINTEGRAL, AdFormat.NATIVE), adWrapper.getMediationSdk(), AdFormat.NATIVE, ReflectionId.MINTEGRAL_NATIVE_OBJECT);
    }

    /**
     * When the weakly held ad is a ViewGroup, its hierarchy listener is removed before the
     * reference is cleared. The extractor is then released and the wrapper cleared, so destroy is
     * the full teardown.
     */
    @Override
    public void destroy() {
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        creativeHelper.release();
        adWrapper.clear();
    }

    @NonNull
    @Override
    public AdFormatType getAdType() {
        return AdFormatType.NATIVE_AD;
    }

    public void collectData() {
        creativeHelper.collectData();
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getAdapter() {
        return creativeHelper;
    }

    @Nullable
    public String getPrimaryValue() {
        return creativeHelper.getPrimaryValue();
    }

    @Nullable
    public String getSecondaryValue() {
        return creativeHelper.getSecondaryValue();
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
        // Gives a container only when the wrapper's ad view is a ViewGroup; any other view or null
        // gives null.
        return adWrapper.getAdView() instanceof ViewGroup ? (ViewGroup) adWrapper.getAdView() : null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.MINTEGRAL;
    }

    @NonNull
    @Override
    public AdAnalytics getAdSize() {
        return adWrapper.getAnalytics(AdFormat.NATIVE);
    }

    @Nullable
    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        creativeHelper.onAdLoaded(new WeakReference<Object>(ad));
    }

    @Nullable
    @Override
    public String getCreativeId(@Nullable Object ad) {
        // Prefers creative id data that the wrapper observed for this mediator and SDK pair. When
        // that is null or empty, it falls back to the extractor's own creative id, and the ad
        // argument is not used.
        return !TextUtils.isEmpty(adWrapper.getNetworkObserverData(getMediatorSdk(), getSdk())) ? adWrapper.getNetworkObserverData(getMediatorSdk(), getSdk()) : creativeHelper.getCreativeId();
    }

    @Override
    public void setActivity(Activity activity) {
        //unused
    }

    @Nullable
    @Override
    public String getAdTag() {
        return null;
    }

    public void reset() {
        //unused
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

    @Nullable
    @Override
    public String getAdLabel() {
        return null;
    }

    @Override
    public void onAdDisplayed() {
    }

    /**
     * Releases only the extractor and keeps the ad reference and wrapper intact, unlike destroy.
     */
    @Override
    public void release() {
        creativeHelper.release();
    }


}
