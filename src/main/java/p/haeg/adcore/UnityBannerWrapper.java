/*
 * Wraps an AdSdk.UNITY banner ad behind AdPlayerBase, holding the ad object weakly and delegating
 * creative extraction to a UnityCreativeTracker. Ad unit, analytics, view and mediation SDK come
 * from the AdInfo holder. A creative id comes first from data the holder recorded for this
 * mediation and network pair, and from the tracker only when that data is empty. onAdLoaded runs
 * extraction on the stored reference, and release clears the reference, the tracker and the
 * holder.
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

public class UnityBannerWrapper extends AdPlayerBase {

    public final AdInfo adHolder;
    public final WeakReference<Object> adRef;
    public final UnityCreativeTracker creativeTracker;

    public UnityBannerWrapper(Object adObject, AdInfo adInfo, UnityInterstitialReflectionConfig trackerConfig) {
        this.adRef = new WeakReference<>(adObject);
        this.adHolder = adInfo;
        this.creativeTracker = new UnityCreativeTracker(trackerConfig, adHolder.getMediationSdk());
    }

    @Override
    @Nullable
    public ViewGroup getAdView() {
        // The view comes from the holder, not from adRef; a null or non-ViewGroup value gives
        // null.
        return adHolder.getAdView() instanceof ViewGroup ? (ViewGroup) adHolder.getAdView() : null;
    }

    @Override public void refresh() {
        creativeTracker.refresh();
    }

    @NonNull @Override
    public AdSdk getAdNetwork() {
        return AdSdk.UNITY;
    }

    @NonNull @Override
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @Override
    public void stop() {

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
        return adHolder.getAdUnitId();
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object unit) {
        // Non-empty holder data wins and is read twice with the same arguments. When it is null or
        // empty, the tracker extracts from the given unit, not from adRef, and its current
        // creative id is returned.
        if (!TextUtils.isEmpty(adHolder.getNetworkObserverData(getMediationSdk(), getAdNetwork()))) {
            return adHolder.getNetworkObserverData(getMediationSdk(), getAdNetwork());
        } else {
            creativeTracker.extract(new WeakReference<>(unit));
            return creativeTracker.getCreativeId();
        }
    }

    @Nullable
    @Override
    public String getExtraInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getAdId() {
        // Passes the current referent of adRef, which is null after release or collection.
        return creativeTracker.getAdId(adRef.get());
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void release() {
        adRef.clear();
        creativeTracker.release();
        adHolder.clear();
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return creativeTracker;
    }

    @Override
    public void onAdLoaded(@Nullable Object o) {
        // Extracts from the object captured at construction, not from the argument.
        creativeTracker.extract(adRef);
    }
}
