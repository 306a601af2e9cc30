/*
 * Adapts a Fyber banner wrapper to the shared ad pipeline. Fyber callbacks go to
 * fyberBannerListener, which passes each one on to the app's BannerListener taken from
 * MediationParams whenever that listener is non-null. On onShow it first refreshes, builds an
 * AdInfo from the wrapper held in the inherited adObject, creates a FyberBannerAd and reports the
 * wrapper's container as loaded, and only then forwards the show event to the app.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

public class FyberBannerAdapter extends AdAdapterBase<FyberBannerWrapper> {

    /**
     * Returned by getAdLoadListener in place of the app listener, so the onShow work runs before
     * the app sees the event; each callback checks delegateListener for null because the app
     * listener is optional.
     */
    public final BannerListener fyberBannerListener = new BannerListener() {
        @Override
        public void onClick(@NonNull String placementId) {
            if (delegateListener != null) {
                delegateListener.onClick(placementId);
            }
        }

        @Override
        public void onError(@NonNull String placementId, BannerError bannerError) {
            if (delegateListener != null) {
                delegateListener.onError(placementId, bannerError);
            }
        }

        @Override
        public void onLoad(@NonNull String placementId) {
            if (delegateListener != null) {
                delegateListener.onLoad(placementId);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placementId) {
            if (delegateListener != null) {
                delegateListener.onRequestStart(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            refresh();
            // Describe the shown banner and hand it to a new load callback
            AdInfo adInfo = createAdWrapper(adObject.get(), null, null);
            // The placement id from the callback replaces the one createAdWrapper read from the
            // wrapper.
            adInfo.setPlacementId(placementId);
            // Each show replaces the previous adapter, so the most recently shown banner is the
            // one being tracked.
            adapter = new FyberBannerAd(new AdNetworkParams(reporter, adInfo, adObject.get(), eventDispatcher, listener, null, null, null, config));
            if (adapter != null) {
                adapter.onAdLoaded(adObject.get().getContainer());
            }
            if (delegateListener != null) {
                delegateListener.onShow(placementId, impressionData);
            }
        }
    };

    public final BannerListener delegateListener;

    public FyberBannerAdapter(@NonNull MediationParams adapterConfig) {
        super(adapterConfig);
        // The cast throws ClassCastException if the configured listener is not a BannerListener; a
        // null listener passes the cast and turns off forwarding.
        delegateListener = (BannerListener) adapterConfig.getAdListener();
        // Runs after delegateListener is assigned, so callbacks arriving once initAd has started
        // already find the app listener in place.
        initAd();
    }

    @Nullable
    @Override
    public Object getAdLoadListener() {
        return fyberBannerListener;
    }

    @NonNull
    public AdInfo createAdWrapper(FyberBannerWrapper ad, String adUnitId, Object loader) {
        // adUnitId and loader are ignored; the view is the wrapper's container and the placement
        // id is the wrapper's own.
        return new AdInfo(AdSdk.FYBER, ad.getContainer(), AdFormat.BANNER, ad.getPlacementId());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObject.get();
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }
}
