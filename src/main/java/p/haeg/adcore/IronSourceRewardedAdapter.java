/*
 * Wraps an IronSource LevelPlay rewarded-video listener. Every callback is forwarded to the
 * publisher's listener when one is set. On open, it also builds a rewarded inner adapter for the
 * shown placement so the displayed ad can be monitored. An impression listener registered in
 * initAd keeps the latest ImpressionData, and its ad network name, or the IronSource display name
 * when that is null, labels the inner adapter. destroy unregisters the impression listener and
 * drops the publisher's listener.
 */
package p.haeg.adcore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class IronSourceRewardedAdapter extends AdAdapterBase<IronsourceRewardedAd> {
    /**
     * The publisher's own listener; destroy sets it to null, so each forwarding call checks it
     * first.
     */
    public LevelPlayRewardedVideoListener externalListener;
    public ImpressionData impressionData;


    public IronSourceRewardedAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        this.externalListener = (LevelPlayRewardedVideoListener) mediationParams.getAdListener();
        // Starts from empty impression data, so impressionData is not null before the first
        // onImpressionSuccess.
        impressionData = new ImpressionData(new JSONObject());
        // Field initializers for levelPlayListener and impressionListener have already run by this
        // point, so the listener that initAd registers is non-null.
        initAd();
    }

    public final LevelPlayRewardedVideoListener levelPlayListener = new LevelPlayRewardedVideoListener() {
        @Override
        public void onAdClosed(AdInfo adInfo) {
            if (externalListener != null) externalListener.onAdClosed(adInfo);
        }

        @RequiresApi(api = 23)
        @Override
        public void onAdAvailable(AdInfo adInfo) {
            ReflectionUtils.collectInstances(InneractiveFullScreenAdRewardedListener.class, InneractiveAdSpotManager.get(), 10);
            Logger2.log("onAdAvailable - " + adInfo.toString());
            if (externalListener != null) externalListener.onAdAvailable(adInfo);
        }

        @Override
        public void onAdUnavailable() {
            Logger2.log("onAdUnavailable");
            if (externalListener != null) externalListener.onAdUnavailable();
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            if (externalListener != null)
                externalListener.onAdShowFailed(ironSourceError, adInfo);
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            if (externalListener != null) externalListener.onAdRewarded(placement, adInfo);
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            Logger2.log("onAdOpened - " + adInfo.toString());
            // Any earlier inner adapter is released before a new one is built, so at most one is
            // held per opening.
            releaseAdapter();
            Activity activity = ActivityTracker.INSTANCE.currentActivity();
            ReflectionUtils.collectInstances(AtomicReference.class, activity, 7);
            // Without a current activity, the callback returns here and builds no inner adapter.
            if (activity == null) return;
            // Prefers the network name from the latest impression, and uses the IronSource display
            // name when getAdNetwork returns null.
            String adNetworkName = impressionData.getAdNetwork() != null ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getDisplayName();
            // The inner adapter shares this wrapper's reporter, event bus and publisher listener,
            // and its AdInfo is built from the mediated ad; the factory result is checked for null
            // below.
            adapter = AdAdapterFactory.createRewardedAdapter(AdSdk.IRONSOURCE, adObject.get().getPlacementId(), false, adNetworkName, new AdNetworkParams(reporter, createAdWrapper(adObject.get(), null, null), activity, eventDispatcher, listener, null, null, null, null));

            if (adapter != null) {
                // Tells the inner adapter that the ad is now displayed in the current activity.
                adapter.onAdDisplayed(activity);
            }
            if (externalListener != null) externalListener.onAdOpened(adInfo);
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            if (externalListener != null) externalListener.onAdClicked(placement, adInfo);
        }
    };

    public final ImpressionDataListener impressionListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // Overwrites the stored data on every successful impression, so onAdOpened reads the
            // most recent one.
            IronSourceRewardedAdapter.this.impressionData = impressionData;
        }
    };

    @Override
    public void onReset() {

    }

    @Override
    public void initAd() {
        super.initAd();
        // Registration with IronSource follows onStart and onReset, and destroy removes this same
        // listener instance.
        IronSource.addImpressionDataListener(impressionListener);
    }

    @Nullable
    @Override
    public Object getAdLoadListener() {
        return levelPlayListener;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Returns the wrapping listener, so getAd in the base class also yields it.
        return getAdLoadListener();
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }

    @NonNull
    public p.haeg.adcore.AdInfo createAdWrapper(
            IronsourceRewardedAd objectRef,
            String adUnitId,
            Object additionalData
    ) {
        // Only objectRef is read: its placement id becomes the wrapper's id, and the format is
        // fixed to REWARDED.
        return new p.haeg.adcore.AdInfo(AdSdk.IRONSOURCE, objectRef, AdFormat.REWARDED, objectRef.getPlacementId());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void destroy() {
        // super.destroy runs first, releasing the inner adapter and clearing the weak reference,
        // before the impression listener is removed from IronSource.
        super.destroy();
        IronSource.removeImpressionDataListener(impressionListener);
        externalListener = null;
    }

}
