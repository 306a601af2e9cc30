/*
 * Monitors an AdManagerAdView by swapping in an AdListener2 wrapper. onStart captures the
 * publisher's listener, onReset installs the wrapper, and destroy restores the captured listener.
 * On each load, onLoadAdResult builds AdInfo and size analytics, then schedules a background task.
 * That task reports the response, maps the mediation adapter name to an AdSdk, finds that
 * network's inner view and creates a banner adapter; postOnMainThread is passed to runOnThreadPool
 * with it.
 */
package p.haeg.adcore;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.vungle.warren.ui.view.VungleBannerView;

/**
 * GAM Banner Ad Adapter
 */
public class GamBannerPlayer extends AdAdapterBase<AdManagerAdView> {

    /**
     * Holds the publisher's own listener. If it ever held the wrapper in listener, each forward
     * from AdListener2 would call back into itself.
     */
    public AdListener adListener = null;

    public final AdListener listener = new AdListener2(this);

    public GamBannerPlayer(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAd();
    }

    private void notifyLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    public void onStart() {
        // Capture the existing listener
        adListener = adObject.get().getAdListener();
    }

    @Override
    public void onReset() {
        // Set the listeners to the ad view
        if (adObject != null && adObject.get() != null) {
            adObject.get().setAdListener(listener);
            // Any app event listener already on the view is replaced by one that ignores the name
            // and data it receives.
            adObject.get().setAppEventListener((s, s1) -> {

            });
        }
    }


    /**
     * The argument is unused; this only schedules notifyLoaded through
     * ClassUtils.postToMainThread.
     */
    private void postOnMainThread(Object argument) {
        ClassUtils.postToMainThread(this::notifyLoaded);
    }

    @NonNull
    public AdInfo createAdInfo(AdManagerAdView adView, String loadedAdapterName, Object loadedAdObject) {
        // Only adView is used, for the view and its ad unit id. The other two arguments are
        // ignored, which is why onLoadAdResult passes null for them.
        return new AdInfo(AdSdk.GAM, adView, AdFormat.BANNER, adView.getAdUnitId());
    }

    @Override
    public void destroy() {
        // Restore the original listener to the ad view
        if (adObject != null && adObject.get() != null) {
            adObject.get().setAdListener(adListener);
        }
        super.destroy();
    }


    public void onLoadAdResult(@Nullable Object obj) {

        // With no view left there is nothing to inspect, so the publisher is told of the load at
        // once and no adapter is built.
        if (adObject.get() == null) {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            return;
        }

        String actualLoadedAdapterClassName;
        // Without response info the name falls back to AdSdk.GAM.name(), that is "GAM", and that
        // is what resolveAdSdk receives.
        if (adObject.get().getResponseInfo() != null) {
            actualLoadedAdapterClassName = adObject.get().getResponseInfo().getMediationAdapterClassName();
        } else {
            actualLoadedAdapterClassName = AdSdk.GAM.name();
        }

        AdInfo adInfo = createAdInfo(adObject.get(), null, null);

        // Analytics are set only when the view has an ad size; for example, a 320 by 50 size gives
        // width 320 and height 50.
        if (adObject.get().getAdSize() != null) {
            adInfo.setAdAnalytics(new AdAnalytics(
                    AdFormat.BANNER,
                    adObject.get().getAdSize().getWidth(),
                    adObject.get().getAdSize().getHeight()
            ));
        }

        String adapterName = actualLoadedAdapterClassName;
        TaskExecutor.getInstance().getExecutor().runOnThreadPool(
                new AdTask(() -> {
                    // The task runs later on the pool, so the view is read again, since get() may
                    // return null by then.
                    if (adObject == null || adObject.get() == null) return;

                    AdEventReporter.reportResponseInfo(adObject.get().getResponseInfo(), adInfo);
                    AdEventReporter.reportAd(adObject.get(), adInfo, adapterName);

                    AdSdk actualLoadedAdapter = AdAdapterFactory.resolveAdSdk(AdSdk.GAM, adInfo.getAdUnitId(), false, adapterName, AdFormat.BANNER);

                    // If resolveAdSdk cannot map the adapter name to an AdSdk, the task ends
                    // without creating an adapter.
                    if (actualLoadedAdapter == null) return;

                    Object object = resolveAdView(actualLoadedAdapter, adObject.get());

                    adapter = AdAdapterFactory.createBannerAdapter(
                            actualLoadedAdapter,
                            new AdNetworkParams(reporter, adInfo, object, eventDispatcher, super.listener, null, null, null, config));

                    if (adapter != null) {
                        adapter.onAdLoaded(adObject.get());
                    }
                }), this::postOnMainThread, DispatchTarget.BACKGROUND
        );
    }

    // Finds the loaded network's own banner view inside the GAM view, falling back to the given object
    public final Object resolveAdView(AdSdk adSdk, Object adentObject) {
        // Example: for FYBER or CHARTBOOST, the first collected FrameLayout that is not the GAM
        // view itself is returned, or the GAM view if there is none. VUNGLE and FACEBOOK also
        // return the GAM view when their view class is absent or the lookup finds nothing.
        return switch (adSdk) {
            case VUNGLE -> {
                if (ClassUtils.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    AdNetworkBannerConfig vungleBannerConfig = (AdNetworkBannerConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.VUNGLE, AdFormat.BANNER);
                    Object result = ReflectionUtils.find(ReflectionId.VUNGLE_BANNER_VIEW, VungleBannerView.class, adentObject, vungleBannerConfig.getViewConfig().getMd());
                    yield result != null ? result : adentObject;
                }
                yield adentObject;
            }
            case FACEBOOK -> {
                if (ClassUtils.isClassAvailable("com.facebook.ads.AdView")) {
                    FacebookBannerConfig facebookBannerConfig = (FacebookBannerConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.FACEBOOK, AdFormat.BANNER);
                    Object result = ReflectionUtils.find(ReflectionId.FACEBOOK_BANNER_ADMOB_VIEW, AdView.class, adentObject, facebookBannerConfig.getFviewConfig().getMd());
                    yield result != null ? result : adentObject;
                }
                yield adentObject;
            }
            case FYBER, CHARTBOOST -> {
                Object result = ReflectionUtils.collectInstances(FrameLayout.class, adentObject, 6).stream().filter(view -> view != adentObject).findFirst().orElse(null);
                yield result != null ? result : adentObject;
            }
            default -> adentObject;
        };
    }

    @Nullable
    public Object getAdView() {
        return null;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObject != null ? adObject.get() : null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }
}
