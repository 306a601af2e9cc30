/*
 * Receives MAX banner callbacks in place of the app's listener and relays each one to the owner's
 * adListener when it is set. onAdLoaded does more. It releases the previous network adapter and
 * builds an AdInfo for the view. Then, on a background thread, it works out which ad network
 * served the ad and stores a network-specific banner adapter in owner.adapter. Once that task
 * completes, it posts the app's onAdLoaded to the main thread. onAdDisplayed informs that network
 * adapter before the app's listener.
 */
package p.haeg.adcore;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

public class MaxBannerListener implements MaxAdViewAdListener {

    /**
     * All state is read from and written to this adapter's fields (adListener, adObject, adapter,
     * config and others), not kept here.
     */
    private final MaxBannerAdapter owner;

    public MaxBannerListener(MaxBannerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        if (owner.adListener != null) {
            owner.adListener.onAdClicked(maxAd);
        }
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        if (owner.adListener != null) {
            owner.adListener.onAdCollapsed(maxAd);
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        if (owner.adListener != null) {
            owner.adListener.onAdDisplayFailed(maxAd, maxError);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // The network adapter is told first, so it sees the display before the app's listener
        // runs.
        if (owner.adapter != null) {
            owner.adapter.onAdDisplayed(maxAd);
        }
        if (owner.adListener != null) {
            owner.adListener.onAdDisplayed(maxAd);
        }
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        if (owner.adListener != null) {
            owner.adListener.onAdExpanded(maxAd);
        }
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        if (owner.adListener != null) {
            owner.adListener.onAdHidden(maxAd);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        if (owner.adListener != null) {
            owner.adListener.onAdLoadFailed(adUnitId, maxError);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        MaxBannerAdapter adParent = owner;
        // Runs before anything else, so the previous ad's adapter is let go before a new one may
        // be built below.
        adParent.releaseAdapter();
        // The AdInfo is created on the callback thread; its creative, unit and bundle fields are
        // filled later on the background thread.
        AdInfo adInfo = adParent.createAdInfo((MaxAdView) owner.adObject.get(), null, null);
        // Analytics are attached only when MAX reports a size for the ad.
        if (ad.getSize() != null) {
            adInfo.setAdAnalytics(new AdAnalytics(AdFormat.BANNER, ad.getSize().getWidth(), ad.getSize().getHeight()));
        }

        TaskExecutor.getInstance().getExecutor()
                .runOnThreadPool(new AdTask(() -> {
                            // The view may be gone by the time the task runs; then nothing is
                            // resolved. The completion lambda below does not depend on this check.
                            if (owner.adObject != null && owner.adObject.get() != null) {

                                adInfo.setCreativeId(ad.getCreativeId());
                                adInfo.setAdUnitId(ad.getAdUnitId());
                                AppLovinAdUtils adUtils = AppLovinAdUtils.INSTANCE;
                                adInfo.setBundle(adUtils.getCredentials(ad));

                                String adapterName;
                                // With metadata, an "adapter_class" extra is used first; a null
                                // value or missing extras fall back to the SDK's adapter name.
                                if (owner.config != null) {
                                    if (adInfo.getBundle() != null) {
                                        adapterName = adInfo.getBundle().getString("adapter_class");
                                    } else {
                                        adapterName = null;
                                    }
                                    if (adapterName == null) {
                                        adapterName = adUtils.getNetworkAdapterName(ad);
                                    }
                                } else {
                                    adapterName = adUtils.getNetworkAdapterName(ad);
                                }
                                Logger2.log("Adapter name: " + adapterName, true);

                                // If no network SDK matches the adapter name, the task stops here
                                // and owner.adapter is not replaced.
                                AdSdk adSdk = AdAdapterFactory.resolveAdSdk(AdSdk.MAX, adInfo.getAdUnitId(), false, adapterName, AdFormat.BANNER);
                                if (adSdk == null) {
                                    return;
                                }

                                // For APPLOVIN or VUNGLE this is the network's banner object found
                                // inside the MaxAd when reflection succeeds; otherwise it is the
                                // MaxAd itself.
                                Object adNetAdView = MaxBannerAdapter.resolveAdObject(owner, adSdk, ad);
                                AdNetworkParams params = new AdNetworkParams(owner.reporter, adInfo, adNetAdView, owner.eventDispatcher, owner.listener, null, null, null, owner.config);
                                // The adapter name, from whichever source it came, is stored as
                                // the extra id.
                                params.setExtraId(adapterName);
                                owner.adapter = AdAdapterFactory.createBannerAdapter(adSdk, params);

                                if (owner.adapter != null) {
                                    // The new adapter receives the same object it was built with.
                                    owner.adapter.onAdLoaded(adNetAdView);
                                }
                            }
                        }
                ), result -> {
                    // The completion callback switches back to the main thread, so the app's
                    // onAdLoaded follows the background resolution instead of running alongside
                    // it.
                    ClassUtils.postToMainThread(() -> notifyAdLoaded(ad));
                }, DispatchTarget.BACKGROUND
        );
    }

    private void notifyAdLoaded(MaxAd ad) {
        if (owner.adListener != null) {
            owner.adListener.onAdLoaded(ad);
        }
    }
}
