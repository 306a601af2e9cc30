/*
 * Sets up monitoring of interstitial ads for AdSdk.CHARTBOOST. The constructor builds the feature
 * and reflection-player settings, loads the interstitial config from AdNetworkRegistry, then
 * passes the ad view to verifyAd. Once initPlayer has created the InterstitialAdapter,
 * extractAdJson reads ad data through it as JSON. The load and display callbacks each start a JSON
 * extraction through trackJsonEvent.
 */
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
    public AdFormatConfig interstitialConfig;

    public ChartboostInterstitialPlayer(@NonNull AdNetworkParams params) {
        // createSdkConfig and createPlayerConfig are static because no instance method can be
        // called while building the arguments to super.
        super(params, createSdkConfig(params));
        // interstitialConfig is set before verifyAd runs, because trackJsonEvent dereferences it
        // without a null check.
        loadInterstitialConfig();
        verifyAd(params.getAdView(), params.getMediatorExtraData(), null);
    }

    public static FeatureManager createSdkConfig(AdNetworkParams params){
       return new FeatureManager(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                "com.chartboost.sdk.view.CBImpressionActivity",
                false,
                createPlayerConfig(params)
        ));
    }

    public static AdOptions createPlayerConfig(AdNetworkParams params){
        return new ReflectionRefWrapper(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                params.getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                MainDispatcherLoader.dispatcher,
                null,
                PlayerConfigOwner.AD
        ));
    }

    @Override
    public @Nullable JSONObject extractAdJson(@NonNull Object object) {
        // adEventHandler is created in initPlayer, so that must run first. A null result gives
        // null; any other value must be a JSONObject, or the cast throws ClassCastException.
        Object obj = adEventHandler.getAdData(object);
        return obj != null ? (JSONObject) obj : null;
    }

    public final void loadInterstitialConfig() {
        interstitialConfig = (AdFormatConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(@Nullable Object obj) {
        super.onAdLoaded(obj);
        trackJsonEvent(obj, "onAdLoaded");
    }

    @Override
    public void initPlayer(Object obj, AdInfo adInfo) {
        adEventHandler = new InterstitialAdapter(obj, adInfo, AdFormatType.INTERSTITIAL_AD_JSON, getAdNetworkParams().getMetaDataExtractor());
    }

    public final void trackJsonEvent(Object obj, String method) {
        // The request carries the callback name, "onAdLoaded" or "onAdDisplayed", next to the
        // class, so requests from the two callbacks can be told apart.
        getCache().startExtraction(new ExtractionRequest(getAdNetworkParams().getScope(), ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, obj,
                interstitialConfig.getWebViewConfig().getJsonMD(), webViewTracker, ChartboostInterstitialPlayer.class, method));
    }

    @Override
    public @Nullable
    Object resolveAdView(@Nullable Object controller, @Nullable String fieldName) {
        // Both arguments are ignored. The view comes from the metadata extractor in the network
        // params, or is null when there is no extractor.
        MetaDataExtractor2<?> extractor = getAdNetworkParams().getMetaDataExtractor();
        return extractor != null ? extractor.getExtractedData() : null;
    }

    @Override
    public void onAdDisplayed(@Nullable Object obj) {
        super.onAdDisplayed(obj);
        // Event bus listeners get ON_AD_PLAYER_DATA_READY with the displayed object before the
        // display's JSON extraction starts.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, obj);
        trackJsonEvent(obj, "onAdDisplayed");
    }

    @Override
    public @Nullable Object extractAdObject(@Nullable Object controller) {
        return null;
    }
}
