/*
 * Wraps a loaded banner ad for AdPlayerBase. It holds the ad and its container only weakly and
 * reads unit, placement, view, SDK and analytics from the AdInfo it was built with. A CreativeInfo
 * made for the ad's SDK supplies metadata: onAdLoaded binds it to the ad reference, release resets
 * it, and destroy clears the ad reference and the AdInfo.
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

public class BannerAdWrapper extends AdPlayerBase {

    /**
     * Weak, so the wrapper does not keep the ad or its container alive; get() returns null once
     * they are collected.
     */
    public WeakReference<Object> adRef = null;
    public WeakReference<ViewGroup> containerRef = null;

    public final AdInfo adHolder;

    public final CreativeInfo creativeInfo;

    public BannerAdWrapper(Object ad, ViewGroup container, AdInfo adInfo) {
        this.adRef = new WeakReference<>(ad);
        this.containerRef = new WeakReference<>(container);
        this.adHolder = adInfo;
        this.creativeInfo = new CreativeInfo(adInfo.getAdSdk());
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return creativeInfo;
    }

    @Nullable
    public String getCreativeName() {
        return creativeInfo.getCreativeName();
    }

    @Nullable
    public String getCreativeType() {
        return creativeInfo.getCreativeType();
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object id) {
        // Non-empty network-observer data wins over CreativeInfo's id; the id argument is not
        // used.
        if (!TextUtils.isEmpty(adHolder.getNetworkObserverData(getAdSdk(), this.getAdFormatSdk()))) {
            return adHolder.getNetworkObserverData(getAdSdk(), this.getAdFormatSdk());
        }
        return creativeInfo.getCreativeId();
    }

    @Override
    public void onActivityAttached(Activity activity) {
        //not needed
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adHolder.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adHolder.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Returns null when AdInfo's view is missing or is not a ViewGroup.
        if (adHolder.getAdView() instanceof ViewGroup) {
            return (ViewGroup) adHolder.getAdView();
        }
        return null;
    }

    @NonNull
    public AdSdk getAdFormatSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    @NonNull
    public AdAnalytics getAnalytics() {
        return adHolder.getAnalytics(AdFormat.BANNER);
    }

    @Override
    public void onAdLoaded(@Nullable Object listener) {
        creativeInfo.bindAd(adRef);
    }

    @Nullable
    @Override
    public AdSdk getAdSdk() {
        return adHolder.getAdSdk();
    }

    @Override
    public void stop() {
        //not needed
    }

    /**
     * Clears only the ad reference and AdInfo; containerRef is left set and creativeInfo is reset
     * only by release.
     */
    public void destroy() {
        adRef.clear();
        adHolder.clear();
    }

    @Override
    public void release() {
        creativeInfo.reset();
    }
}
