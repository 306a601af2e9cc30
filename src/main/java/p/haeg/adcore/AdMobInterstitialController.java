/*
 * Wraps an AdMob interstitial so its load and full-screen events pass through this controller. It
 * exposes its own LoadCallback as the internal listener and keeps the publisher's load callback to
 * forward to. After a load, the ad's own full-screen callback is saved and replaced by
 * fullScreenListener, which resets state on dismissal, tells the tracker when the ad is shown and
 * forwards each event to the saved callback. release restores the saved callback before the base
 * release.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitialController extends AdAdapterBase<InterstitialAd> {

    /**
     * Field initializers run before the constructor body, so this callback holds the controller
     * before loadCallback is assigned.
     */
    public final InterstitialAdLoadCallback internalLoadCallback = new LoadCallback(this);
    public InterstitialAdLoadCallback loadCallback;
    public FullScreenContentCallback fullScreenCallback;

    public AdMobInterstitialController(@NonNull MediationParams params) {
        super(params);
        // A publisher listener of any other type makes this cast throw ClassCastException.
        this.loadCallback = (InterstitialAdLoadCallback) params.getAdListener();
        init();
    }

    @Override
    public @Nullable
    Object getInternalListener() {
        return internalLoadCallback;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void attachFullScreenCallback() {
        if (adView != null && adView.get() != null) {
            adView.get().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void release() {
        if (adView != null && adView.get() != null) {
            // Hands the ad back its own full-screen callback, captured in LoadCallback, so later
            // events skip this controller.
            adView.get().setFullScreenContentCallback(fullScreenCallback);
        }
        super.release();
        loadCallback = null;
    }

    public @NonNull
    LoadedAdInfo createLoadedAdInfo(InterstitialAd ad, String adUnitId, Object provider) {
        // The adUnitId and provider arguments are unused; the unit id is read from the ad itself.
        return new LoadedAdInfo(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, ad.getAdUnitId());
    }

    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // State is reset before the publisher's callback hears of the dismissal.
            resetState();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (adView != null && adView.get() != null) {
                // After dismissal or a failed show the ad's callback is cleared, so later events
                // from that ad reach neither this listener nor the publisher.
                adView.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adView != null && adView.get() != null) {
                adView.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The tracker learns of the display before the publisher's callback is told.
            if (adTracker != null && adView.get() != null) {
                adTracker.onAdDisplayed(adView.get());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };
}
