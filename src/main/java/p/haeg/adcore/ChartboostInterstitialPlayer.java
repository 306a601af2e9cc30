package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

import org.json.JSONObject;

public class ChartboostInterstitialPlayer extends BaseAdMediator {
    public ChartboostAdWrapper interstitialConfig;

    public ChartboostInterstitialPlayer(@NonNull AdNetworkParams params) {
        super(params, createSdkConfig(params));
        loadInterstitialConfig();
        initialize(params.getAdObject(), params.getAdInfo(), null);
    }

    /**
     * The activity class name lets the feature manager recognise Chartboost's full-screen
     * impression activity.
     */
    public static FeatureManager createSdkConfig(AdNetworkParams params){
       return new FeatureManager(new FeaturesParams(
                params.getMediation(),
                params.getEventsBridge(),
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                "com.chartboost.sdk.view.CBImpressionActivity",
                false,
                createPlayerConfig(params)
        ));
    }

    /**
     * Player data is JSON, searched via CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER, with work on the
     * default dispatcher and main-thread callbacks.
     */
    public static AdOptions createPlayerConfig(AdNetworkParams params){
        return new PlayerConfigImpl(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                params.getEventsBridge(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                MainDispatcherLoader.dispatcher,
                null,
                PlayerConfigOwner.AD
        ));
    }

    /**
     * Returns the tracker's data as JSON, or null when there is no tracker or no data; any other
     * data type fails the cast.
     */
    @Override
    public @Nullable JSONObject getJsonPayload(@NonNull Object object) {
        MetaDataExtractor2 tracker = player.getTracker();
        if (tracker == null) {
            return null;
        }
        Object obj = tracker.getData();
        return obj != null ? (JSONObject) obj : null;
    }

    /**
     * The cast requires the registry to hold a ChartboostAdWrapper for this SDK and format.
     */
    public final void loadInterstitialConfig() {
        interstitialConfig = (ChartboostAdWrapper) AdNetworkRegistry.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(@Nullable Object obj) {
        super.onAdLoaded(obj);
        trackJsonEvent(obj, "onAdLoaded");
    }

    @Override
    public void createAdHandler(Object obj, AdInfo adInfo) {
        player = new InterstitialAdapter(obj, adInfo, AdFormatType.INTERSTITIAL_AD_JSON, (InterstitialCallback) getParams().getPlayer());
    }

    /**
     * Queues a JSON extraction from the ad's web view; method labels which callback triggered it.
     */
    public final void trackJsonEvent(Object obj, String method) {
        getExtractionManager().submit(new ExtractionRequest(getParams().getEventsBridge(), ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, obj,
                interstitialConfig.getJsonConfig().getJsonMD(), adViewRef, ChartboostInterstitialAdapter.class, method));
    }

    @Override
    public @Nullable
    Object getAdData(@Nullable Object controller, @Nullable String fieldName) {
        MetaDataExtractor2 extractor = getParams().getPlayer();
        return extractor != null ? extractor.getData() : null;
    }

    /**
     * Data-ready is dispatched before the display-time extraction is queued.
     */
    @Override
    public void onDisplayed(@Nullable Object obj) {
        super.onDisplayed(obj);
        getEventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, obj);
        trackJsonEvent(obj, "onAdDisplayed");
    }

    @Override
    public @Nullable Object getJsonData(@Nullable Object controller) {
        return null;
    }
}
