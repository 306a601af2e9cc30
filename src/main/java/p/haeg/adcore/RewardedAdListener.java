/*
 * Receives AppLovin MAX rewarded-ad callbacks for a RewardedAdLoader and passes them to the
 * loader's adapter and then to the publisher listener. On load it resets the loader, works out on
 * a background thread which network served the ad, and builds an adapter for it; the publisher's
 * onAdLoaded is posted to the main thread afterwards. The loader's rewardShown flag makes the
 * adapter see only one display per load, whichever of onRewardedVideoStarted and onAdDisplayed
 * comes first, and lastEventTime spaces clicks.
 */
package p.haeg.adcore;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class RewardedAdListener implements MaxRewardedAdListener {

    private final RewardedAdLoader loader;

    public RewardedAdListener(RewardedAdLoader loader) {
        super();
        this.loader = loader;

    }
    private void notifyAdLoaded(MaxAd maxAd) {
        if (loader.listener != null) {
            loader.listener.onAdLoaded(maxAd);
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        if (loader.adapter != null) {
            // When the display has already been reported, only the publisher is told, so the
            // adapter's onAdDisplayed runs once per load.
            if (loader.rewardShown.get()) {
                if (loader.listener != null) {
                    loader.listener.onRewardedVideoStarted(ad);
                }
                return;
            }
            loader.rewardShown.set(true);
            loader.adapter.onAdDisplayed(loader.adObject.get());
        }
        if (loader.listener != null) {
            loader.listener.onRewardedVideoStarted(ad);
        }
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        if (loader.listener != null) {
            loader.listener.onRewardedVideoCompleted(ad);
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (loader.listener != null) {
            loader.listener.onUserRewarded(ad, reward);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Clears rewardShown first, so the newly loaded ad can report its display again.
        loader.onReset();
        TaskExecutor.getInstance().getExecutor().runOnThreadPool(new AdTask(() -> {
            if (loader.adObject != null && loader.adObject.get() != null) {

                AdInfo adInfo = loader.createAdData((MaxRewardedAd) loader.adObject.get(), null, null);
                adInfo.setCreativeId(ad.getCreativeId());
                adInfo.setPlacementId(ad.getNetworkPlacement());
                adInfo.setBundle(AppLovinAdUtils.INSTANCE.getCredentials(ad));
                String clsname =  null;
                // With a config the bundle's "adapter_class" is preferred and the network adapter
                // name is the fallback; without a config the network adapter name is used
                // directly.
                if (loader.config != null) {
                    if (adInfo.getBundle() != null) {
                        clsname = adInfo.getBundle().getString("adapter_class");
                    }

                    if (clsname == null) {
                        clsname = AppLovinAdUtils.INSTANCE.getNetworkAdapterName(ad);
                    }
                } else {
                    clsname = AppLovinAdUtils.INSTANCE.getNetworkAdapterName(ad);
                }

                AdSdk adSdk = AdAdapterFactory.resolveAdSdk(AdSdk.MAX, adInfo.getAdUnitId(), false, clsname,
                        AdFormat.REWARDED);
                // An unknown network leaves the previous adapter in place and builds no new one.
                if (adSdk == null) return;

                Object adObject = loader.resolveSdkAd(adSdk, ad);

                // The cast makes this read the listener field declared on AdAdapterBase, not the
                // field of the same name declared by RewardedAdLoader.
                AdNetworkParams adNetworkParams = new AdNetworkParams(loader.reporter, adInfo, adObject, loader.eventDispatcher, ((AdAdapterBase<MaxRewardedAd>) loader).listener, null, null, null, loader.config);
                adNetworkParams.setExtraId(clsname);
                loader.adapter = AdAdapterFactory.createRewardedAdapter(adSdk, adNetworkParams);

                if (loader.adapter == null) return;


                loader.adapter.onAdLoaded(adObject);
            }
        }), unused -> {
            // The publisher's onAdLoaded is posted to the main thread instead of being called on
            // the pool thread.
            ClassUtils.postToMainThread(() -> notifyAdLoaded(ad));
        }, DispatchTarget.BACKGROUND);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (loader.listener != null) {
            loader.listener.onAdLoadFailed(adUnitId, error);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (loader.adapter != null) {
            if (loader.rewardShown.get()) {
                if (loader.listener != null) {
                    loader.listener.onAdDisplayed(ad);
                }
                return;
            }
            // Shares the rewardShown check with onRewardedVideoStarted, so whichever callback
            // comes first reports the display.
            loader.rewardShown.set(true);
            loader.adapter.onAdDisplayed(loader.adObject.get());
        }
        if (loader.listener != null) {
            loader.listener.onAdDisplayed(ad);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (loader.adapter != null) {
            loader.adapter.onAdClosed();
        }
        if (loader.listener != null) {
            loader.listener.onAdHidden(ad);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        long currentTime = System.currentTimeMillis();
        // A click within 200 ms of the last accepted one, or of the loader's construction, is
        // dropped for both adapter and publisher: clicks at 1000 and 1150 ms pass only the first,
        // while one at 1250 ms passes.
        if ( (currentTime - loader.lastEventTime) >= 200) {
            loader.lastEventTime = currentTime;
            if (loader.adapter != null) {
                loader.adapter.onAdClicked();
            }
            if (loader.listener != null) {
                loader.listener.onAdClicked(ad);
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (loader.listener != null) {
            loader.listener.onAdDisplayFailed(ad, error);
        }
    }
}
