/*
 * Sits between a Mintegral reward video handler and the app. onStart finds the listener the app
 * had set on the handler, onReset replaces it with rewardVideoCallback, and destroy puts it back.
 * The callback drives an internal MintegralRewardedAd adapter on load, show, close and click
 * events. It then forwards every event to the app's listener when one was found, and builds a new
 * adapter on each load success.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardedAd2 extends AdAdapterBase<MBRewardVideoHandler> {

    public MintegralRewardedAd2(@NonNull MediationParams params) {
        super(params);
        initAd();
    }

    public RewardVideoListener rewardVideoListener = null;


    @Override
    public void onStart() {
        // The listener is looked up inside the handler through reflection. If the lookup fails,
        // rewardVideoListener stays null and events are not forwarded.
        Object listener = adObject.get();
        rewardVideoListener = (RewardVideoListener) ReflectionUtils.find(ReflectionId.MINTEGRAL_REWARDED_LISTENER_OBJECT,
                RewardVideoListener.class,
                listener,
                3
        );
    }

    @Override
    public void onReset() {
        // Both the reference and its target can be absent, so each is checked before the callback
        // is installed.
        if (adObject != null) {
            if (adObject.get() != null) {
                adObject.get().setRewardVideoListener(rewardVideoCallback);
            }
        }
    }

    @Override
    public void destroy() {
        // The app's listener is restored before the base teardown, and the field is cleared only
        // afterwards so the restore can still read it.
        if (adObject != null) {
            if (adObject.get() != null) {
                adObject.get().setRewardVideoListener(rewardVideoListener);
            }
        }
        super.destroy();
        rewardVideoListener = null;
    }

    @Override
    @Nullable
    public Object getAdObject() {
        // Returns null rather than the handler held in adObject.
        return null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }

    @NonNull
    public AdInfo createAdWrapper(MBRewardVideoHandler ad, String tag, Object metaData) {
        AdInfo adInfo = new AdInfo(AdSdk.MINTEGRAL, ad, AdFormat.REWARDED, tag);
        return adInfo;
    }


    /**
     * Each method first updates the internal adapter when that event has one, then forwards to the
     * app's listener, so the app sees an event only after it is tracked.
     */
    public final RewardVideoListener rewardVideoCallback = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // Any previous adapter is released first, so a repeated load success replaces the
            // adapter rather than adding another.
            releaseAdapter();

            adapter = new MintegralRewardedAd(
                    new AdNetworkParams(
                            reporter,
                            createAdWrapper(adObject.get(), mBridgeIds.getUnitId(), null),
                            adObject.get(),
                            eventDispatcher,
                            listener,
                            null,
                            null,
                            null,
                            config
                    )
            );
            adapter.onAdLoaded(adObject.get());
            if (rewardVideoListener != null) {
                rewardVideoListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            // adapter stays null until the first load success, so a show, close or click before
            // that is only forwarded.
            if (adapter != null) {
                adapter.onAdDisplayed(adObject.get());
            }
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onEndcardShow(mBridgeIds);
            }
        }
    };
}
