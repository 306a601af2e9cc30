/*
 * Wraps a GAM interstitial so that load and full-screen events pass through this object before
 * reaching the publisher's callbacks. The SDK gets loadListener in place of the publisher's load
 * callback. On load, handleLoaded stores the ad in the wrapper on a background thread, reports it,
 * works out which network served it and builds an adapter for that network. Then, on the main
 * thread, it forwards onAdLoaded and sets fullScreenListener as the ad's content callback.
 * fullScreenListener feeds show, click and close events to that adapter and then to the saved
 * publisher callback, and destroy puts the publisher callback back.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;

import kotlin.Unit;

public class GamInterstitialAdapter extends AdAdapterBase<AHGamInterstitialAd> {
    /**
     * The full-screen callback the ad held before this wrapper took over; it is captured in
     * adoptAdCallback and restored in destroy.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * The publisher's load callback from MediationParams; loadListener forwards to it.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;

    /**
     * Network-level ad object chosen by wrapMediationAd; when set, it is reported on display in
     * place of the GAM ad.
     */
    public Object mediationAd = null;
    /**
     * Binds ON_AD_FORCE_CLOSED to onForceClosed. It is kept in a field so destroy can unsubscribe
     * the same instance.
     */
    public final EventBusParams<?> forceCloseRegistration = new EventBusParams<>(AdEvent.ON_AD_FORCE_CLOSED, this::onForceClosed);
    public final AdManagerInterstitialAdLoadCallback loadListener = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd adManagerInterstitialAd) {
            super.onAdLoaded(adManagerInterstitialAd);
            releaseAdapter();
            GamInterstitialAdapter.this.handleLoaded(adManagerInterstitialAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures skip handleLoaded and go straight to the publisher callback, if there
            // is one.
            if (GamInterstitialAdapter.this.loadCallback != null) {
                GamInterstitialAdapter.this.loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };
    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (GamInterstitialAdapter.this.adapter != null) {
                GamInterstitialAdapter.this.adapter.onAdClicked();
            }
            if (GamInterstitialAdapter.this.fullScreenCallback != null) {
                GamInterstitialAdapter.this.fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // The adapter hears of the close before releaseAdapter runs and before the publisher
            // callback fires.
            if (GamInterstitialAdapter.this.adapter != null) {
                GamInterstitialAdapter.this.adapter.onAdClosed();
            }
            releaseAdapter();
            if (GamInterstitialAdapter.this.fullScreenCallback != null) {
                GamInterstitialAdapter.this.fullScreenCallback.onAdDismissedFullScreenContent();
            }
            // Detaching the callback and clearing the wrapper's ad means later events from this
            // GAM ad no longer reach fullScreenListener, and the wrapper no longer holds the shown
            // ad.
            if (GamInterstitialAdapter.this.adObject.get() != null && GamInterstitialAdapter.this.adObject.get().getGamInterstitialAd() != null) {
                GamInterstitialAdapter.this.adObject.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                GamInterstitialAdapter.this.adObject.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (GamInterstitialAdapter.this.fullScreenCallback != null) {
                GamInterstitialAdapter.this.fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            // A failed show gets the same detach as a dismissal, but the adapter is neither told
            // nor released.
            if (GamInterstitialAdapter.this.adObject.get() != null && GamInterstitialAdapter.this.adObject.get().getGamInterstitialAd() != null) {
                GamInterstitialAdapter.this.adObject.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                GamInterstitialAdapter.this.adObject.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (GamInterstitialAdapter.this.fullScreenCallback != null) {
                GamInterstitialAdapter.this.fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if (GamInterstitialAdapter.this.adapter != null) {
                // mediationAd is preferred when wrapMediationAd set one. Otherwise the GAM ad
                // itself is passed, and nothing is passed if the wrapper holds no ad.
                if (GamInterstitialAdapter.this.mediationAd != null) {
                    GamInterstitialAdapter.this.adapter.onAdDisplayed(GamInterstitialAdapter.this.mediationAd);
                } else if (GamInterstitialAdapter.this.adObject.get() != null && GamInterstitialAdapter.this.adObject.get().getGamInterstitialAd() != null) {
                    GamInterstitialAdapter.this.adapter.onAdDisplayed(GamInterstitialAdapter.this.adObject.get().getGamInterstitialAd());
                }
            }
            if (GamInterstitialAdapter.this.fullScreenCallback != null) {
                GamInterstitialAdapter.this.fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    @Override
    public void onStart() {
    }

    @Override
    public void onReset() {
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

    public GamInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        registerForceClose();
        // The cast requires the publisher's listener to be an AdManagerInterstitialAdLoadCallback;
        // any other type throws ClassCastException here.
        this.loadCallback = (AdManagerInterstitialAdLoadCallback) mediationParams.getAdListener();
        initAd();
    }

    private void notifyLoadCallback(AdManagerInterstitialAd adManagerInterstitialAd) {
        AdLoadCallback adLoadCallback = this.loadCallback;
        if (adLoadCallback != null) {
            adLoadCallback.onAdLoaded(adManagerInterstitialAd);
        }
    }

    private void notifyLoadAndAdopt(AdManagerInterstitialAd adManagerInterstitialAd) {
        // Forwards the load first and adopts second, so a full-screen callback the publisher sets
        // inside onAdLoaded is the one adoptAdCallback captures.
        AdLoadCallback adLoadCallback = this.loadCallback;
        if (adLoadCallback != null) {
            adLoadCallback.onAdLoaded(adManagerInterstitialAd);
        }
        adoptAdCallback(adManagerInterstitialAd);
    }

    private void forceDismiss() {
        Logger2.log("Calling onAdDismissedFullScreenContent manually!", true);
        // Runs the same path as a real dismissal, so the adapter, the publisher callback and the
        // wrapper all see a close.
        this.fullScreenListener.onAdDismissedFullScreenContent();
    }

    @NonNull
    public AdInfo createAdResult(AHGamInterstitialAd aHGamInterstitialAd, String str, Object obj) {
        InterstitialAd gamInterstitialAd = aHGamInterstitialAd.getGamInterstitialAd();
        // Without a GAM ad, the adUnitId stored earlier is kept and used in the result.
        if (gamInterstitialAd != null) {
            this.adUnitId = gamInterstitialAd.getAdUnitId();
        }
        return new AdInfo(AdSdk.GAM, gamInterstitialAd, AdFormat.INTERSTITIAL, this.adUnitId);
    }

    @Override
    @Nullable
    public Object getAdLoadListener() {
        return this.loadListener;
    }

    public void attachFullScreenCallback() {
        if (this.adObject.get() != null && (this.adObject.get()).getGamInterstitialAd() != null) {
            (this.adObject.get()).getGamInterstitialAd().setFullScreenContentCallback(this.fullScreenListener);
        }
    }

    public final void registerForceClose() {
        this.eventDispatcher.subscribe(this.forceCloseRegistration);
    }

    @Override
    public void destroy() {
        EventBus eventBus = this.eventDispatcher;
        if (eventBus != null) {
            eventBus.unsubscribe(this.forceCloseRegistration);
        }
        // Hand the publisher's original callback back to the GAM ad.
        if (this.adObject.get() != null && (this.adObject.get()).getGamInterstitialAd() != null) {
            (this.adObject.get()).getGamInterstitialAd().setFullScreenContentCallback(this.fullScreenCallback);
        }
        // The stored unwrapped ad is cleared before super.destroy(). loadCallback is nulled last,
        // so it is still set while the superclass releases.
        this.mediationAd = null;
        super.destroy();
        this.loadCallback = null;
    }

    public void handleLoaded(@Nullable final Object obj) {
        final AdManagerInterstitialAd adManagerInterstitialAd = (AdManagerInterstitialAd) obj;
        // With no wrapper object there is nothing to store or report, so only the publisher is
        // told, on the main thread.
        if (this.adObject.get() == null) {
            ClassUtils.postToMainThread(() -> notifyLoadCallback(adManagerInterstitialAd));
        } else {
            // The background task does the storing and reporting. Its completion step posts
            // notifyLoadAndAdopt to the main thread, so in both branches the publisher's
            // onAdLoaded runs on the main thread.
            TaskExecutor.getInstance().getExecutor().runOnThreadPool(new AdTask(() -> {
                if (this.adObject != null && this.adObject.get() != null) {
                    this.adObject.get().setInterstitialAd(adManagerInterstitialAd);
                    // Falls back to the name of AdSdk.GAM when getResponseInfo returns null.
                    String mediationAdapterClassName = adManagerInterstitialAd.getResponseInfo() != null ? adManagerInterstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.name();
                    AdInfo adData = createAdResult(this.adObject.get(), null, null);
                    AdEventReporter.reportResponseInfo(adManagerInterstitialAd.getResponseInfo(), adData);
                    AdEventReporter.reportAd(adManagerInterstitialAd, adData, mediationAdapterClassName);
                    AdSdk adSdk = AdAdapterFactory.resolveAdSdk(AdSdk.GAM, adData.getAdUnitId(), false, mediationAdapterClassName, AdFormat.INTERSTITIAL);
                    // When no network resolves, the task ends before mediationAd and adapter are
                    // assigned, so both keep their previous values.
                    if (adSdk == null) {
                        return;
                    }
                    this.mediationAd = wrapMediationAd(adSdk, this.adObject.get().getGamInterstitialAd(), mediationAdapterClassName);
                    this.adapter = AdAdapterFactory.createInterstitialAdapter(adSdk, new AdNetworkParams(this.reporter, adData, this.mediationAd, this.eventDispatcher, this.listener, null, null, null, this.config));
                    AdEventListener2 adNetworkAdapter = this.adapter;
                    if (adNetworkAdapter != null) {
                        adNetworkAdapter.onAdLoaded(this.mediationAd);
                    }
                }
            }), result -> ClassUtils.postToMainThread(() -> notifyLoadAndAdopt(adManagerInterstitialAd)), DispatchTarget.BACKGROUND);
        }
    }

    public final void adoptAdCallback(AdManagerInterstitialAd adManagerInterstitialAd) {
        if (adManagerInterstitialAd != null) {
            // The current callback is read before attachFullScreenCallback replaces it. In the
            // reverse order, fullScreenCallback would point at fullScreenListener itself, and each
            // forwarded event would call the listener again.
            this.fullScreenCallback = adManagerInterstitialAd.getFullScreenContentCallback();
            attachFullScreenCallback();
        }
    }

    public final Unit onForceClosed(boolean closed) {
        // The boolean is ignored. An exception from scheduling the dismissal is logged instead of
        // reaching the event bus, and Unit is returned to fit the Kotlin function type.
        try {
            ClassUtils.runOnAnyThread(() -> forceDismiss());
        } catch (Exception e2) {
            Logger2.logException(e2);
        }
        return Unit.INSTANCE;
    }

    // Swaps in the underlying network ad object when the mediated SDK is recognised.
    @NonNull
    public final Object wrapMediationAd(AdSdk adSdk, @NonNull Object obj, @NonNull String str) {
        switch (adSdk) {
            case MINTEGRAL:
                // The availability check comes first, so the Mintegral class literal is only used
                // when that adapter class is present. If reflection finds nothing, obj is kept.
                if (ClassUtils.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
                    Object mintegralAd = ReflectionUtils.find(ReflectionId.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT, MBridgeCustomAdapterInterstitialVideoNative.class, obj, 6);
                    if (mintegralAd != null) {
                        obj = mintegralAd;
                    }
                }
                break;
            case APPLOVIN:
                // The AppLovin mediation adapter is looked for only when the reported class name
                // contains its name. The first instance collected from the GAM ad is returned, or
                // obj if there is none.
                if (str.contains("AppLovinMediationAdapter") && ClassUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    Object adapterAd = ReflectionUtils.collectInstances(AppLovinMediationAdapter.class, this.adObject.get().getGamInterstitialAd(), 7).stream().findFirst().orElse(null);
                    return adapterAd != null ? adapterAd : obj;
                }
                // Otherwise an AppLovinSdk instance is searched for inside obj, with obj as the
                // fallback.
                if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    AppLovinSdk appLovinSdk = (AppLovinSdk) ReflectionUtils.find(ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT, AppLovinSdk.class, obj, 10);
                    return appLovinSdk != null ? appLovinSdk : obj;
                }
                break;
            default:
                return obj;
        }
        return obj;
    }
}
