/*
 * Receives the AdMob load result for an AdMobInterstitialController. On success it hands the work
 * to ClassUtils.runOnAnyThread, which resets the controller, builds loaded-ad info, reports the
 * response info and the ad, creates a tracker adapter, notifies tracker and publisher, and then
 * swaps the ad's full-screen callback for the controller's listener. A failure is only forwarded
 * to the publisher's callback.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class LoadCallback extends InterstitialAdLoadCallback {

    public final AdMobInterstitialController controller;

    public LoadCallback(AdMobInterstitialController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        super.onAdLoaded(ad);
        ClassUtils.runOnAnyThread(() -> {
            handleAdLoaded(ad);
        });
    }

    private void handleAdLoaded(InterstitialAd interstitialAd) {

        controller.resetState();
        // The reported network is the mediation adapter class name from the response info, with
        // the AdMob SDK name only for a null ad.
        String actualNetworkName = (interstitialAd != null) ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();

        // The info is built from the controller's held ad view rather than from the callback's
        // argument.
        LoadedAdInfo adInfo = controller.createLoadedAdInfo(controller.adView.get(), null, null);
        AdEventReporter.reportResponseInfo(interstitialAd.getResponseInfo(), adInfo);
        AdEventReporter.reportAd(interstitialAd, adInfo, actualNetworkName);

        AdNetworkParams params = new AdNetworkParams(
                controller.adReporter,
                adInfo,
                controller.adView.get(),
                controller.requestTracker,
                controller.ahListener,
                null,
                null,
                null,
                controller.adConfig
        );

        // The factory can return null, which leaves the controller without a tracker; the check
        // below covers that.
        controller.adTracker = AdAdapterFactory.createInterstitialAdapter(
                AdSdk.ADMOB,
                adInfo.getAdFormat(),
                adInfo.getAdUnitId(),
                actualNetworkName,
                params
        );

        if (controller.adTracker != null) {
            controller.adTracker.onAdLoaded(controller.adView.get());
        }
        if (controller.loadCallback != null) {
            controller.loadCallback.onAdLoaded(interstitialAd);
        }

        // The publisher's callback must be read before attachFullScreenCallback replaces it, or
        // the controller's own listener would be saved and forward events to itself.
        controller.fullScreenCallback = interstitialAd.getFullScreenContentCallback();

        controller.attachFullScreenCallback();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // On failure nothing is reset or tracked; the error only reaches the publisher's callback
        // when one was supplied.
        super.onAdFailedToLoad(loadAdError);
        if (controller.loadCallback != null) {
            controller.loadCallback.onAdFailedToLoad(loadAdError);
        }
    }
}
