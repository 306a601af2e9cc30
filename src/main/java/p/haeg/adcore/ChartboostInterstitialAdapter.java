/*
 * Mediator for Chartboost interstitial ads delivered as VAST. The constructor builds a
 * FeatureManager whose player options wrap PlayerParams keyed by the Chartboost media-player
 * ReflectionId. It then loads the interstitial config from the registry and verifies the ad. On
 * load, and again on display, it starts a cache extraction of the VAST WebView: first from the
 * loaded object, then from the displayed Activity. On display it feeds the event handler and
 * publishes the displayed, player-data-ready and activity-displayed events.
 */
package p.haeg.adcore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

import org.json.JSONObject;

public class ChartboostInterstitialAdapter extends BaseAdMediator {

    /**
     * Config from the registry. notifyVastWebView reads its web view VAST metadata settings.
     */
    public AdFormatConfig interstitialAd;

    public ChartboostInterstitialAdapter(@NonNull AdNetworkParams adNetworkParams) {
        // The helper is static because arguments to a super call cannot use instance members.
        super(adNetworkParams, createFeatureManager(adNetworkParams));
        initAd();
        verifyAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static FeatureManager createFeatureManager(AdNetworkParams adNetworkParams) {
        // Ties the feature set to Chartboost interstitials and to the impression activity class
        // named below.
        return new FeatureManager(
                new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.CHARTBOOST,
                        AdFormat.INTERSTITIAL,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        false,
                        createPlayerConfig(adNetworkParams)
                )
        );
    }

    public static AdOptions createPlayerConfig(AdNetworkParams adNetworkParams) {
        // Player lookup for VAST data owned by the ad. It runs on the coroutine default dispatcher
        // alongside the main dispatcher.
        return new ReflectionRefWrapper(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                MainDispatcherLoader.dispatcher,
                null,
                PlayerConfigOwner.AD)
        );
    }

    public final void initAd() {
        // The cast throws ClassCastException if the registry holds another config type for this
        // key.
        interstitialAd = (AdFormatConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(@Nullable Object createAdObject) {
        super.onAdLoaded(createAdObject);
        // Runs after the base load handling, searching the loaded object for the VAST WebView.
        notifyVastWebView(createAdObject, "onAdLoaded");
    }

    @Override
    public void initPlayer(Object interstitialAdObject, AdInfo adInfo) {
        // The handler is built for VAST interstitials around the given interstitial object.
        adEventHandler = new InterstitialAdapter(interstitialAdObject, adInfo, AdFormatType.INTERSTITIAL_VAST, getAdNetworkParams().getMetaDataExtractor());
    }

    // Schedules extraction of the VAST web view from the given parent object.
    public final void notifyVastWebView(Object parent, String method) {
        // The method name records which callback started the search. The settings come from
        // interstitialAd, which initAd must have set.
        ExtractionRequest chartboostRequest = new ExtractionRequest(getAdNetworkParams().getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW, parent, interstitialAd.getWebViewConfig().getVastMD(), webViewTracker, ChartboostInterstitialAdapter.class, method);
        getCache().startExtraction(chartboostRequest);
    }

    @Override
    public void onAdDisplayed(@Nullable Object impressionAdObject) {
        // The handler is given the mediator's stored ad object before any display event is
        // published.
        adEventHandler.onAdLoaded(getAdNetworkParams().getMediatorExtraData().getAdObject());
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, impressionAdObject);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, impressionAdObject);
        Activity activity;
        // If the impression object is not an Activity, the tracked current activity is used
        // instead.
        if (impressionAdObject instanceof Activity) {
            activity = (Activity) impressionAdObject;
        } else {
            activity = ActivityTracker.INSTANCE.currentActivity();
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        adEventHandler.onActivityAttached(activity);
        // A second search, this time in the displayed activity, where the WebView sits while the
        // ad is on screen.
        notifyVastWebView(activity, "onAdDisplayed");
    }

    // A VAST ad is judged by the WebView found on its screen, so nothing is resolved on load.
    @Nullable
    @Override
    public Object resolveAdView(@Nullable Object adRef, @Nullable String path) {
        return null;
    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object ad) {
        // Ad JSON comes from the handler that initPlayer created.
        return adEventHandler.getAdData(ad);
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object ad) {
        // Always returns null.
        return null;
    }
}
