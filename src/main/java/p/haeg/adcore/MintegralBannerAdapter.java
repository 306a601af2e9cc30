/*
 * Adapts a Mintegral MBBannerView for tracking by placing its own BannerAdListener between the
 * view and the app's listener. onStart finds the app's listener on the view by reflection and
 * saves it. onReset installs internalListener on the view, and destroy puts the saved listener
 * back before the base teardown. internalListener forwards each callback to the saved listener
 * when one exists. On a successful load it first builds a MintegralBannerWrapper from the current
 * view and passes the load to it.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdapter extends AdAdapterBase<MBBannerView> {

    /**
     * Holds the listener the app had set on the view, as found in onStart; it is null before
     * onStart and after destroy.
     */
    public BannerAdListener bannerListener = null;

    public MintegralBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAd();
    }

    @Override
    public void onStart() {
        // adObject is read without a null check, so it must be set before onStart runs.
        bannerListener = (BannerAdListener) ReflectionUtils.find(ReflectionId.MINTEGRAL_BANNER_LISTENER_OBJECT, BannerAdListener.class, adObject.get(), 3);
    }

    @Override
    public void onReset() {
        // Both the reference and its target are checked, since the view may already have been
        // collected.
        if (adObject != null && adObject.get() != null) {
            adObject.get().setBannerAdListener(internalListener);
        }
    }

    @Override
    public void destroy() {
        if (adObject != null && adObject.get() != null) {
            // The saved listener is restored before super.destroy so the view keeps the app's
            // listener once the adapter lets go. If onStart never ran, this sets null.
            adObject.get().setBannerAdListener(bannerListener);
        }
        super.destroy();
        // Cleared only after it has been handed back to the view.
        bannerListener = null;
    }

    @NonNull
    public AdInfo createAdData(MBBannerView object, String adUnitId, Object format) {
        // The ad data records MINTEGRAL as network and BANNER as format, and stores the given view
        // and unit id.
        AdInfo adInfo = new AdInfo(AdSdk.MINTEGRAL, object, AdFormat.BANNER, null);
        adInfo.setAdUnitId(adUnitId);
        return adInfo;
    }

    @Override
    @Nullable
    public Object getAdObject() {
        return null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }

    public final BannerAdListener internalListener = new BannerAdListener() {
        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // A new wrapper is built on every successful load and replaces any earlier adapter.
            // Its ad data carries no ad unit id. The saved listener is called last, after the
            // wrapper has the ad.
            adapter = new MintegralBannerWrapper(new AdNetworkParams(reporter, createAdData(adObject.get(), null, null), adObject.get(), eventDispatcher, listener, null, null, null, config));
            adapter.onAdLoaded(adObject.get());
            if (bannerListener != null) {
                bannerListener.onLoadSuccessed(mBridgeIds);
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
            // Failures and all later events are only forwarded; no wrapper is built for them.
            if (bannerListener != null) {
                bannerListener.onLoadFailed(mBridgeIds, s);
            }
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            if (bannerListener != null) {
                bannerListener.onLogImpression(mBridgeIds);
            }
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            if (bannerListener != null) {
                bannerListener.onClick(mBridgeIds);
            }
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            if (bannerListener != null) {
                bannerListener.showFullScreen(mBridgeIds);
            }
        }

        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            if (bannerListener != null) {
                bannerListener.closeFullScreen(mBridgeIds);
            }
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            if (bannerListener != null) {
                bannerListener.onCloseBanner(mBridgeIds);
            }
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            if (bannerListener != null) {
                bannerListener.onLeaveApp(mBridgeIds);
            }
        }
    };

}
