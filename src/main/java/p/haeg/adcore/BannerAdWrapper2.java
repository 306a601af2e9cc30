/*
 * Holds a banner ad object weakly alongside its AdInfo and answers player queries from that
 * AdInfo: unit and placement ids, view, analytics and mediator SDK, with the SDK fixed to MESON.
 * The lifecycle callbacks are empty; release is the only method that changes state, detaching the
 * view and clearing AdInfo.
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

/**
 * Ad player for Meson banner ads.
 */
public class BannerAdWrapper2 extends AdPlayerBase {

    /**
     * Weak so the wrapper does not keep the ad object alive; it can read as null at any time,
     * which release checks first.
     */
    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;
    public final AdEventListener3 listener;

    public BannerAdWrapper2(Object adObject, AdInfo adInfo, AdEventListener3 listener) {
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;
        this.listener = listener;
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return null;
    }

    @Override
    public void release() {
        // The hierarchy listener is removed and the reference cleared only when the held object is
        // a ViewGroup; any other object stays referenced, while adInfo.clear below runs in every
        // case.
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
                adRef.clear();
            }

        }
        adInfo.clear();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    public String getPlacement() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // The view comes from adInfo, not from adRef, and a view that is not a ViewGroup yields
        // null.
        if (adInfo.getAdView() instanceof ViewGroup) {
            return (ViewGroup) adInfo.getAdView();
        }
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @NonNull
    @Override
    public AdAnalytics getAnalytics() {
        // Always asks for the banner format's analytics.
        return adInfo.getAnalytics(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediatorSdk();
    }

    @NonNull
    @Override
    public String getMediationAdUnitId() {
        // Same id as getAdUnitId, except that an empty or null id comes back as null.
        return !TextUtils.isEmpty(adInfo.getAdUnitId()) ? adInfo.getAdUnitId() : null;
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onAdLoaded(@Nullable Object tag) {
    }

    @Nullable
    public String getErrorMessage() {
        return null;
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void stop() {

    }
}
