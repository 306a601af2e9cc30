package p.haeg.adcore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Native adapter for Mintegral ads; holds the ad only weakly and reads metadata through
 * reflection-driven extraction.
 */
public class MintegralNativeAdapter extends BaseNativeAd {

    public final WeakReference<Object> adRef;
    public final MintegralNativeMetaDataExtractor creativeHelper;
    public final AdInfo adWrapper;

    public MintegralNativeAdapter(Object ad, AdInfo adWrapper) {
        super();
        this.adRef = new WeakReference<>(ad);
        this.adWrapper = adWrapper;
        // The registry entry for MINTEGRAL/NATIVE must be a MintegralNativeReflectionConfig, or
        // this cast throws ClassCastException.
        creativeHelper = new MintegralNativeMetaDataExtractor((MintegralNativeReflectionConfig) AdNetworkRegistry.getInstance().getReflectionConfig(AdSdk.MINTEGRAL, AdFormat.NATIVE), adWrapper.getMediationSdk(), AdFormat.NATIVE, ReflectionId.MINTEGRAL_NATIVE_OBJECT);
    }

    @Override
    public void releaseResources() {
        // When the ad is a ViewGroup its hierarchy listener is removed before the reference is
        // cleared, so no callback outlives the adapter.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        creativeHelper.release();
        adWrapper.release();
    }

    @NonNull
    @Override
    public AdFormatType getAdFormatType() {
        return AdFormatType.NATIVE_AD;
    }

    @Override
    public void collectData() {
        creativeHelper.collectData();
    }

    @Nullable
    @Override
    public MetaDataExtractor2 creative() {
        return creativeHelper;
    }

    @Nullable
    @Override
    public String getPrimaryValue() {
        return creativeHelper.getPrimaryValue();
    }

    @Nullable
    @Override
    public String getSecondaryValue() {
        return creativeHelper.getSecondaryValue();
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
        // Null when the wrapped view is missing or is not a ViewGroup.
        return adWrapper.getAdView() instanceof ViewGroup ? (ViewGroup) adWrapper.getAdView() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @NonNull
    @Override
    public AdAnalytics getAdAnalytics() {
        return adWrapper.getAdAnalytics(AdFormat.NATIVE);
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        creativeHelper.onAdLoaded(new WeakReference<Object>(ad));
    }

    @Nullable
    @Override
    public String getCreativeId(@Nullable Object ad) {
        // The creative id from the ad info is preferred; the extractor's value is used only when
        // that one is null or empty.
        return !TextUtils.isEmpty(adWrapper.getCreativeId(getMediationSdk(), getAdSdk())) ? adWrapper.getCreativeId(getMediationSdk(), getAdSdk()) : creativeHelper.getCreativeId();
    }

    @Override
    public void setActivity(Activity activity) {
        //unused
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void reset() {
        //unused
    }


}
