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
     * Publisher's original listener, captured so events can be forwarded and restored on detach.
     */
    public AdListener adListener = null;

    /**
     * Wrapper installed on the view; it forwards events to adListener.
     */
    public final AdListener listener = new AdListener2(this);

    public GamBannerPlayer(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        setup();
    }

    private void notifyLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    public void captureListener() {
        // Capture the existing listener
        adListener = adView.get().getAdListener();
    }

    @Override
    public void attachListeners() {
        // Set the listeners to the ad view
        if (adView != null && adView.get() != null) {
            adView.get().setAdListener(listener);
            adView.get().setAppEventListener((s, s1) -> {

            });
        }
    }


    /**
     * Completion callback of the background task; the argument is unused and onAdLoaded is
     * forwarded on the main thread.
     */
    private void postOnMainThread(Object argument) {
        AdUtils.postToMainThread(this::notifyLoaded);
    }

    @NonNull
    public AdInfo createAdInfo(AdManagerAdView adView, String loadedAdapterName, Object loadedAdObject) {
        return new AdInfo(AdSdk.GAM, adView, AdFormat.BANNER, adView.getAdUnitId());
    }

    @Override
    public void detachListeners() {
        // Restore the original listener to the ad view
        if (adView != null && adView.get() != null) {
            // Putting back the captured listener keeps the publisher's callbacks working after
            // detach.
            adView.get().setAdListener(adListener);
        }
        super.detachListeners();
    }


    /**
     * With no view left, only the publisher callback fires; otherwise loaded-adapter resolution
     * runs on the executor and forwarding happens after it.
     */
    @Override
    public void onLoadAdResult(@Nullable Object obj) {

        if (adView.get() == null) {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            return;
        }

        String actualLoadedAdapterClassName;
        // Without response info the adapter name falls back to GAM itself.
        if (adView.get().getResponseInfo() != null) {
            actualLoadedAdapterClassName = adView.get().getResponseInfo().getMediationAdapterClassName();
        } else {
            actualLoadedAdapterClassName = AdSdk.GAM.getName();
        }

        AdInfo adInfo = createAdInfo(adView.get(), null, null);

        // Size analytics are set only when the view reports a size.
        if (adView.get().getAdSize() != null) {
            adInfo.setAdAnalytics(new AdAnalytics(
                    AdFormat.BANNER,
                    adView.get().getAdSize().getWidth(),
                    adView.get().getAdSize().getHeight()
            ));
        }

        String adapterName = actualLoadedAdapterClassName;
        TaskExecutor.getInstance().execute(
                new AdTask(() -> {
                    // The view can be collected before the task runs, so it is checked again here.
                    if (adView == null || adView.get() == null) return;

                    AdEventReporter.collectResponseInfo(adView.get().getResponseInfo(), adInfo);
                    AdEventReporter.collectAdViewInfo(adView.get(), adInfo, adapterName);

                    AdSdk actualLoadedAdapter = AdAdapterFactory.resolveAdSdk(AdSdk.GAM, adInfo.getAdUnitId(), false, adapterName, AdFormat.BANNER);

                    // An unresolvable SDK skips adapter creation, but the publisher's onAdLoaded
                    // is still posted.
                    if (actualLoadedAdapter == null) return;

                    Object object = resolveAdView(actualLoadedAdapter, adView.get());

                    adapter = AdAdapterFactory.createBannerAdapter(
                            actualLoadedAdapter,
                            new AdNetworkParams(mediation, adInfo, object, player, internalEventsBridge, null, null, null, inAppBidding));

                    if (adapter != null) {
                        adapter.onAdLoaded(adView.get());
                    }
                }), this::postOnMainThread
        );
    }

    // Finds the loaded network's own banner view inside the GAM view, falling back to the given object
    public final Object resolveAdView(AdSdk adSdk, Object adentObject) {
        return switch (adSdk) {
            case VUNGLE -> {
                if (AdUtils.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    VungleBannerConfig vungleBannerConfig = (VungleBannerConfig) AdNetworkRegistry.getInstance().getConfig(AdSdk.VUNGLE, AdFormat.BANNER);
                    Object result = ReflectionUtils.findObject(ReflectionId.VUNGLE_BANNER_VIEW, VungleBannerView.class, adentObject, vungleBannerConfig.getBannerViewConfig().getMd());
                    yield result != null ? result : adentObject;
                }
                yield adentObject;
            }
            case FACEBOOK -> {
                if (AdUtils.isClassAvailable("com.facebook.ads.AdView")) {
                    FacebookBannerConfig facebookBannerConfig = (FacebookBannerConfig) AdNetworkRegistry.getInstance().getConfig(AdSdk.FACEBOOK, AdFormat.BANNER);
                    Object result = ReflectionUtils.findObject(ReflectionId.FACEBOOK_BANNER_ADMOB_VIEW, AdView.class, adentObject, facebookBannerConfig.getFviewConfig().getMd());
                    yield result != null ? result : adentObject;
                }
                yield adentObject;
            }
            case FYBER, CHARTBOOST -> {
                // Searches up to 6 levels of the view hierarchy for a FrameLayout.
                Object result = ReflectionUtils.findInHierarchy(FrameLayout.class, adentObject, 6);
                yield result != null ? result : adentObject;
            }
            default -> adentObject;
        };
    }

    @Nullable
    @Override
    public Object getAdView() {
        return null;
    }
}
