/*
 * Intercepts the app's Vungle PlayAdCallback: getAdLoadListener hands out playAdCallback, which
 * feeds start, end and click events to a VungleAdLoadResult adapter, then forwards every callback
 * except creativeId to the app's callback when one was given. The adapter is built from the held
 * ad object and an AdInfo made by createAdUnit.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleRewardedWrapper extends AdAdapterBase<com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd> {

    /**
     * The listener taken from the mediation params; it may be null, which every forwarding branch
     * checks.
     */
    public final PlayAdCallback callback;

    public VungleRewardedWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // Assigned before initAd, and playAdCallback is a field initializer that runs before this
        // body, so both exist when initAd runs.
        this.callback = (PlayAdCallback) mediationParams.getAdListener();

        initAd();
    }

    @NonNull
    @Override
    public Object getAdLoadListener() {
        return playAdCallback;
    }

    /**
     * Wraps the app's callback so the adapter sees each event before it is forwarded.
     */
    public final PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String placementReferenceId) {
            // adapter is null until onAdStart, so end and click events arriving first reach
            // only the app callback.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (callback != null) {
                callback.onAdEnd(placementReferenceId);
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {

            // Same handling as the one-argument onAdEnd, with the view and click flags passed
            // through unchanged.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if (callback != null) {
                callback.onAdEnd(placementReferenceId, wasSuccessfulView, wasCallToActionClicked);
            }
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            // A new session is created on every start, replacing any previous adapter.
            adapter = new VungleAdLoadResult(new AdNetworkParams(reporter, createAdUnit((VungleRewardedAd) adObject.get(), null, null), adObject.get(), eventDispatcher, listener, null, null, null, config));
            // The adapter sees the display before the app callback hears of the start.
            adapter.onAdDisplayed(null);
            if (callback != null) {
                callback.onAdStart(placementReferenceId);
            }
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            // Reward, leave-application, view and error events go only to the app callback; the
            // adapter is not told of them.
            if (callback != null) {
                callback.onAdRewarded(placementReferenceId);
            }
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {
            if (callback != null) {
                callback.onAdLeftApplication(placementReferenceId);
            }
        }

        @Override
        public void onAdViewed(String placementReferenceId) {
            if (callback != null) {
                callback.onAdViewed(placementReferenceId);
            }
        }

        @Override
        public void onAdClick(String placementReferenceId) {
            if (adapter != null) {
                adapter.onAdClicked();
            }

            if (callback != null) {
                callback.onAdClick(placementReferenceId);
            }
        }

        @Override
        public void onError(String placementReferenceId, VungleException exception) {
            if (callback != null) {
                callback.onError(placementReferenceId, exception);
            }
        }

        @Override
        public void creativeId(String creativeId) {

        }
    };


    @NonNull
    public AdInfo createAdUnit(com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd adObject, String id, Object params) {
        // id and params are unused; the AdInfo is keyed by the ad's placement reference id.
        AdInfo nonAdAdapterInfo = new AdInfo(AdSdk.VUNGLE, adObject, AdFormat.REWARDED, adObject.getPlacementReferenceId());
        return nonAdAdapterInfo;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public Object getAdObject() {
        // Null when no reference is held or the ad object has been collected.
        return adObject != null ? adObject.get() : null;
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }
}
