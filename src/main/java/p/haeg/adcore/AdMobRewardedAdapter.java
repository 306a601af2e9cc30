/*
 * Sits between an AdMob rewarded ad and the publisher, holding the ad inside the AHAdMobRewardedAd
 * wrapper in adObject. getAdLoadListener exposes rewardedLoadCallback. On load, that callback
 * stores the ad and finds the adapter class that served it. In a background task it reports the
 * ad, resolves the real SDK and builds a network-specific rewarded adapter. A main-thread step
 * then tells the publisher's load callback, saves the publisher's full-screen callback and
 * installs fullScreenListener. fullScreenListener relays show events to the inner adapter first
 * and the publisher second. destroy puts the publisher's callback back on the ad.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter;

public class AdMobRewardedAdapter extends AdAdapterBase<AHAdMobRewardedAd> {

    /**
     * The publisher's full-screen callback, captured after load. Events are relayed to it, and
     * destroy reinstalls it on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;
    /**
     * The publisher's load callback. It is set to null in destroy, after which nothing more is
     * forwarded.
     */
    public RewardedAdLoadCallback rewardedAdLoadCallback;

    public AdMobRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The cast requires a RewardedAdLoadCallback. Any other listener type throws
        // ClassCastException here, while null passes.
        this.rewardedAdLoadCallback = (RewardedAdLoadCallback) mediationParams.getAdListener();
        initAd();
    }

    @Nullable
    @Override
    public Object getAdLoadListener() {
        // Returns the adapter's own intercepting callback, not the publisher's.
        return getLoadListener();
    }

    @Nullable
    public Object getLoadListener() {
        return rewardedLoadCallback;
    }

    @Override
    public void onReset() {
        // Only acts when both the wrapper and its loaded RewardedAd exist. Otherwise there is
        // nothing to attach to.
        if (adObject.get() != null) {
            if (adObject.get().getAdMobRewardedAd() != null) {
                // Swaps in this adapter's listener so show events reach adapter before
                // being relayed to the publisher's callback saved in fullScreenCallback.
                adObject.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenListener);
            }
        }
    }

    @NonNull
    public AdInfo createAdInfo(AHAdMobRewardedAd view, String interstitialType, Object createAdObject) {
        RewardedAd rewardedAd = view.getAdMobRewardedAd();
        if (rewardedAd != null) {
            // Takes the unit id from the loaded ad when there is one. Otherwise the inherited
            // adUnitId value is kept as it was.
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new AdInfo(AdSdk.ADMOB, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public void destroy() {
        // Gives the publisher's callback back to the ad before tearing down, so show events after
        // destroy still reach the publisher directly.
        if (adObject.get() != null) {
            if (adObject.get().getAdMobRewardedAd() != null) {
                adObject.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
            }
        }
        super.destroy();
        this.rewardedAdLoadCallback = null;
    }

    // Forwards the loaded ad to the publisher's callback and stores it on the wrapper.
    public final void notifyAdLoaded(@NonNull RewardedAd rewardedAd) {
        // The field is read once into a local, so a destroy that nulls it between the check and
        // the call cannot cause a NullPointerException.
        AdLoadCallback<RewardedAd> callback = this.rewardedAdLoadCallback;
        if (callback != null) {
            callback.onAdLoaded(rewardedAd);
        }
        AHAdMobRewardedAd view = adObject.get();
        if (view != null) {
            view.setRewardedAd(rewardedAd);
        }
    }

    // Picks the network-specific object to inspect for the resolved SDK, falling back to the given one.
    @NonNull
    public final Object resolveAdObject(AdSdk adSdkName, @NonNull Object rewardedAdObject, @NonNull String adapterName) {
        // Any SDK without a case below gets the AdMob object back unchanged.
        Object finalObject = rewardedAdObject;
        switch (adSdkName) {
            case MINTEGRAL:
                // The class is checked by name first, because touching
                // AdmobNewRewardVideoAdapter.class when the library is absent would throw
                // NoClassDefFoundError.
                if (ClassUtils.isClassAvailable("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter")) {
                    Object newObject = ReflectionUtils.find(ReflectionId.MINTEGRAL_ADMOB_REWARDED_OBJECT, AdmobNewRewardVideoAdapter.class, rewardedAdObject, 9);
                    finalObject = newObject != null ? newObject : finalObject;
                }
                break;
            case APPLOVIN:
                // If the adapter name matches but the class is not loaded, control falls to the
                // AppLovinSdk branch below.
                if (adapterName.contains("AppLovinMediationAdapter") &&
                        ClassUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    // Takes the first AppLovinMediationAdapter instance found inside the AdMob ad.
                    // It keeps the original object if none is found.
                    Object newObject = ReflectionUtils.collectInstances(AppLovinMediationAdapter.class, rewardedAdObject, 7).stream().findFirst().orElse(null);
                    finalObject = newObject != null ? newObject : finalObject;
                } else if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AppHarbr.getContext() != null) {
                    // The process-wide AppLovin SDK instance for the app context.
                    AppLovinSdk sdkObject = AppLovinSdk.getInstance(AppHarbr.getContext());
                    finalObject = sdkObject != null ? sdkObject : finalObject;
                }
                break;
            case PANGLE:
                if (ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
                    // Uses the first PAGRewardedAd found. Without the class it only logs a warning
                    // and keeps the AdMob object.
                    Object newObject = ReflectionUtils.collectInstances(PAGRewardedAd.class, rewardedAdObject, 8).stream().findFirst().orElse(null);
                    finalObject = newObject != null ? newObject : finalObject;
                } else {
                    Logger2.warn("Pangle class [com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd] does not exists, please check!");
                }
                break;
        }
        return finalObject;
    }

    @Override
    public void onStart() {
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Checks the holder itself, not just its content, before dereferencing.
        return adObject != null ? adObject.get() : null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }

    /**
     * Returned by getAdLoadListener, so AdMob results come here before they reach the publisher.
     */
    public final RewardedAdLoadCallback rewardedLoadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedInterstitialAd) {
            super.onAdLoaded(rewardedInterstitialAd);
            // Called before a new inner adapter is assigned at the factory call below.
            releaseAdapter();
            // With no wrapper, the publisher is still told about the ad, but there is no reporting
            // and no inner adapter.
            if (adObject.get() == null) {
                notifyAdLoaded(rewardedInterstitialAd);
                return;
            }
            adObject.get().setRewardedAd(rewardedInterstitialAd);
            String adapterName = null;
            // Picks the first adapter response with no error and a non-empty class name. For
            // example, [A failed, B served] gives B.
            for (AdapterResponseInfo info : rewardedInterstitialAd.getResponseInfo().getAdapterResponses()) {
                if (info.getAdError() == null && !TextUtils.isEmpty(info.getAdapterClassName())) {
                    adapterName = info.getAdapterClassName();
                    break;
                }
            }
            if (adapterName == null) {
                // Falls back to the plain "ADMOB" name when no successful adapter response names a
                // class.
                adapterName = AdSdk.ADMOB.name();
            }
            Logger2.log("Adapter name: " + adapterName, true);
            // The lambda needs an effectively final copy because adapterName is reassigned above.
            String capturedAdapterName = adapterName;

            TaskExecutor.getInstance().getExecutor().runOnThreadPool(new AdTask(() -> {
                        // Rechecked here because the wrapper may have been cleared by the time the
                        // pooled task runs.
                        if (adObject != null && adObject.get() != null) {
                            AdInfo adInfo = createAdInfo(adObject.get(), null, null);
                            AdEventReporter.reportResponseInfo(rewardedInterstitialAd.getResponseInfo(), adInfo);
                            AdEventReporter.reportAd(rewardedInterstitialAd, adInfo, capturedAdapterName);

                            AdSdk adSdk = AdAdapterFactory.resolveAdSdk(AdSdk.ADMOB, adInfo.getAdUnitId(), false, capturedAdapterName, AdFormat.REWARDED);
                            // An SDK that cannot be resolved means no report-specific adapter is
                            // built; return only ends this task.
                            if (adSdk == null) {
                                return;
                            }
                            // The local adObject shadows the field, hence the qualified
                            // AdMobRewardedAdapter.this.adObject to reach the wrapper.
                            Object adObject = resolveAdObject(adSdk, AdMobRewardedAdapter.this.adObject.get().getAdMobRewardedAd(), capturedAdapterName);
                            AdNetworkParams adNetworkParams = new AdNetworkParams(reporter, adInfo, adObject, eventDispatcher, listener, null, null, null, config);
                            adNetworkParams.setExtraId(capturedAdapterName);
                            adapter = AdAdapterFactory.createRewardedAdapter(adSdk, adNetworkParams);
                            if (adapter != null) {
                                // The inner adapter receives the resolved network object, not the
                                // AdMob RewardedAd.
                                adapter.onAdLoaded(adObject);
                            }
                        }
                    }),
                    aVoid -> ClassUtils.postToMainThread(() -> {
                        notifyAdLoaded(rewardedInterstitialAd);
                        // The publisher may have set a callback when notified, so it is captured
                        // after notifyAdLoaded and before onReset replaces it with
                        // fullScreenListener.
                        fullScreenCallback = rewardedInterstitialAd.getFullScreenContentCallback();
                        onReset();
                    }), DispatchTarget.BACKGROUND);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Load failures go only to the publisher, with no reporting.
            if (rewardedAdLoadCallback != null) {
                rewardedAdLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }

    };

    /**
     * Installed on the ad by onReset. Each event reaches the inner adapter, when there is one,
     * before the publisher's callback.
     */
    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The inner adapter sees the click before the publisher does.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (adapter != null) {
                adapter.onAdClosed();
            }
            // Runs after onAdClosed, so the inner adapter records the close before it is released.
            releaseAdapter();

            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }

            // After dismissal the ad is unhooked and removed from the wrapper, so a later destroy
            // finds no ad to restore a callback on.
            if (adObject.get() != null) {
                if (adObject.get().getAdMobRewardedAd() != null) {
                    adObject.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                adObject.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A show failure goes only to the publisher, with the same cleanup as dismissal.
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }

            if (adObject.get() != null) {
                if (adObject.get().getAdMobRewardedAd() != null) {
                    adObject.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                adObject.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            // Impressions are relayed only to the publisher. The inner adapter is not told.
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if (adapter != null) {
                // The inner adapter gets the RewardedAd being shown.
                adapter.onAdDisplayed(adObject.get().getAdMobRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }

    };

}
