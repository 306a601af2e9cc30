/*
 * Wraps an AdSdk.IRONSOURCE banner ad behind AdPlayerBase, holding the ad object through a
 * WeakReference so the wrapper alone does not keep it reachable. Ad unit, analytics and mediation
 * SDK come from the AdInfo holder. Creative data is delegated to an IronSourceCreativeTracker
 * built from the banner config. onAdLoaded starts tracking, refresh forwards to the tracker, and
 * release detaches the hierarchy listener, clears the reference, releases the tracker and clears
 * the holder.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceBannerWrapper extends AdPlayerBase {

    public final AdInfo adHolder;
    public final WeakReference<Object> adRef;
    public final IronSourceCreativeTracker creativeTracker;

    public IronSourceBannerWrapper(Object adObject, AdInfo adInfo, AdNetworkBannerConfig trackerConfig) {
        this.adRef = new WeakReference<>(adObject);
        this.adHolder = adInfo;
        // The tracker is built from the holder's mediation SDK and ad unit id, so adInfo must be
        // non-null here.
        this.creativeTracker = new IronSourceCreativeTracker(trackerConfig, adHolder.getMediationSdk(), AdFormat.BANNER, adHolder.getAdUnitId());
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void release() {
        // Clears any hierarchy-change listener on the view before the reference is dropped; a
        // collected or non-ViewGroup ad skips this step.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup)adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        creativeTracker.release();
        adHolder.clear();
    }

    @Override
    public void stop() {

    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Returns null once the ad object is collected or released, or if it was never a
        // ViewGroup.
        return (adRef.get() instanceof ViewGroup) ? (ViewGroup) adRef.get() : null;
    }

    @Override
    public void refresh() {
        creativeTracker.refresh();
    }

    @NonNull
    @Override
    public AdSdk getAdNetwork() {
        return AdSdk.IRONSOURCE;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @NonNull
    @Override
    public AdAnalytics getAnalytics() {
        return adHolder.getAnalytics(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adHolder.getMediationSdk();
    }

    @Nullable
    @Override
    public String getMediationAdUnitId() {
        // Returns the same value as getAdUnitId.
        return adHolder.getAdUnitId();
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return creativeTracker;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        // Passes the stored weak reference rather than the argument, so the tracker works on the
        // object captured at construction.
        creativeTracker.loadAdvertisement(adRef);
    }

    @Nullable
    @Override
    public String getCreativeId(@Nullable Object obj) {
        // The argument is ignored; the id is whatever the tracker currently holds.
        return creativeTracker.getCreativeId();
    }

    @Nullable
    @Override
    public String getExtraInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getAdId() {
        return null;
    }
}
