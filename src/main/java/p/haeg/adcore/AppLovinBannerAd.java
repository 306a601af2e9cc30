/*
 * Tracks a banner view for monitoring, holding the view only through a weak reference. Identity
 * and analytics come from AdInfo. Creative details come from an AdTracker built from the banner
 * config and the mediation SDK. onAdLoaded hands the loaded object to the tracker, stop refreshes
 * it, and release detaches from the view and frees the tracker and AdInfo.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinBannerAd extends AdPlayerBase {

    public final WeakReference<Object> viewRef;
    public final AdInfo adInfo;
    public final AdTracker adTracker;


    public AppLovinBannerAd(Object view, AdInfo adInfo, BannerAdConfig config) {
        this.viewRef = new WeakReference<>(view);
        this.adInfo = adInfo;
        // adInfo must be non-null here, because its mediation SDK is read to build the tracker.
        this.adTracker =  new AdTracker(config, adInfo.getMediationSdk());
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void release() {
        // The hierarchy listener is removed before viewRef.clear(), since the view can no longer
        // be reached once the reference is cleared.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        adTracker.release();
        adInfo.clear();
    }

    @Override
    public void stop() {
        adTracker.refresh();
    }

    @Override
    public void onActivityAttached(Activity currentActivity) {

    }

    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return adTracker;
    }

    @Nullable
    public String getCreativeUrl() {
        return adTracker.getCreativeUrl();
    }

    @Override
    public @NonNull
    String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public @Nullable
    String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public @Nullable ViewGroup getViewGroup() {
        // Returns null both when the reference has been cleared, as after release, and when the
        // held object is not a ViewGroup.
        return viewRef.get() instanceof ViewGroup g ? g : null;
    }


    public @Nullable
    String getSessionId() {
        return null;
    }

    @Override
    public @NonNull
    AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;

    }

    @Override
    public @NonNull
    AdAnalytics getAnalytics() {
        return adInfo.getAnalytics(AdFormat.BANNER);
    }

    @Override
    public @Nullable
    AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object obj) {
        adTracker.trackAd(new WeakReference<>(obj));
    }

    @Override
    public @Nullable String getCreativeId(@Nullable Object object) {
        return adTracker.getCreativeId();
    }
}
