package p.haeg.adcore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

/**
 * Chartboost interstitial adapter that extracts the VAST web view on load and again on display.
 */
public class ChartboostInterstitialAdapter extends BaseAdNetwork {

    public ChartboostAdWrapper interstitialAd;

    public ChartboostInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createFeatureManager(adNetworkParams));
        initAd();
        // Runs after initAd so the Chartboost config is available to later steps.
        configure(adNetworkParams.getAdInfo(), adNetworkParams.getInAppBidding(), null);
    }

    public static FeatureManager createFeatureManager(AdNetworkParams adNetworkParams) {
        return new FeatureManager(
                new FeaturesParams(
                        adNetworkParams.getAdListener(),
                        adNetworkParams.getMediation(),
                        AdSdk.CHARTBOOST,
                        AdFormat.INTERSTITIAL,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        false,
                        createPlayerConfig(adNetworkParams)
                )
        );
    }

    public static AdOptions createPlayerConfig(AdNetworkParams adNetworkParams) {
        return new PlayerConfigImpl(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.getMediation(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                MainDispatcherLoader.dispatcher,
                null,
                PlayerConfigOwner.AD)
        );
    }

    public final void initAd() {
        // Fails with a cast error if the registered config is not a ChartboostAdWrapper; a null
        // result makes notifyVastWebView throw.
        interstitialAd = (ChartboostAdWrapper) AdNetworkRegistry.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(@Nullable Object createAdObject) {
        super.onAdLoaded(createAdObject);
        notifyVastWebView(createAdObject, "onAdLoaded");
    }

    @Override
    public void createInterstitialAdapter(Object interstitialAdObject, AdInfo adInfo) {
        interstitialAdapter = new InterstitialAdapter(interstitialAdObject, adInfo, AdFormatType.INTERSTITIAL_VAST, (InterstitialCallback) getAdConfig().getCallback());
    }

    // Schedules extraction of the VAST web view from the given parent object.
    public final void notifyVastWebView(Object parent, String method) {
        ExtractionRequest chartboostRequest = new ExtractionRequest(getAdConfig().getAdData(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW, parent, interstitialAd.getMediaConfig().getVastMD(), extraData, ChartboostInterstitialAdapter.class, method);
        getTaskExecutor().execute(chartboostRequest);
    }

    @Override
    public void onAdDisplayed(@Nullable Object impressionAdObject) {
        // Binds the stored ad object, not the impression argument, which may be an Activity.
        bindAdObject(getAdConfig().getState().getAdObject());
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, impressionAdObject);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, impressionAdObject);
        Activity activity;
        // Chartboost can report an Activity as the impression object; otherwise the tracked
        // current activity is used.
        if (impressionAdObject instanceof Activity) {
            activity = (Activity) impressionAdObject;
        } else {
            activity = ActivityTracker.getCurrentActivity();
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        interstitialAdapter.attachActivity(activity);
        // Extracts again from the displaying activity, where the VAST web view lives once shown.
        notifyVastWebView(activity, "onAdDisplayed");
    }

}
