/*
 * Adapts an interstitial ad from AdSdk.APPLOVIN, whose creative data arrives as JSON, to the
 * shared mediator flow. The constructor builds a FeatureManager from the two fullscreen activity
 * names and an audio-track player config. It then loads the registry's interstitial config into
 * interstitialAdapter and calls verifyAd. Later callbacks publish events on the event bus and ask
 * the cache to run webview extraction under ReflectionId.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW. init,
 * sendWebViewEvent and onAdDisplayed all read interstitialAdapter, and adEventHandler is set only
 * by initPlayer when a metadata extractor exists.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.ApplovinAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

import org.json.JSONObject;

public class ApplovinInterstitialJsonAdapter extends BaseAdMediator {
    public ApplovinInterstitialNetworkAdapter interstitialAdapter;

    public ApplovinInterstitialJsonAdapter(@NonNull AdNetworkParams adParams) {
        // createBaseConfig is static so it can run inside the super(...) call. The config is
        // loaded before verifyAd, so methods reading interstitialAdapter see a value once
        // verification starts.
        super(adParams, createBaseConfig(adParams));
        loadInterstitialAdapter();
        verifyAd(adParams.getAdView(), adParams.getMediatorExtraData(),null );
    }

    /**
     * The network and format are fixed here; only the event bus and scope come from the caller.
     */
    public static FeatureManager createBaseConfig(AdNetworkParams adNetworkParams) {
        return new FeatureManager(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                getFullscreenActivityNames(),
                false,
                createAudioTrackConfig(adNetworkParams)));
    }

    /**
     * Builds the audio-track player config for JSON ad data, using the Default dispatcher and the
     * main dispatcher from MainDispatcherLoader. The reflection id's toString() is reused as the
     * string key.
     */
    public static AdOptions createAudioTrackConfig(AdNetworkParams adNetworkParams) {
        return new ReflectionRefWrapper(new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                adNetworkParams.getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                Dispatchers.getDefault(),
                MainDispatcherLoader.dispatcher,
                ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD));
    }

    /**
     * Returns a new mutable list on every call holding the two fullscreen activity class names;
     * onAdDisplayed also passes this list to anyValidKey.
     */
    public static List<String> getFullscreenActivityNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.applovin.adview.AppLovinFullscreenActivity");
        list.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return list;
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object adObject) {
        // Always returns null; this adapter reaches creative data through extractAdJson instead.
        return null;
    }

    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object adObject) {
        // Reads through adEventHandler, so it relies on initPlayer having created the handler.
        MetaDataExtractor2 extractor = this.adEventHandler.getExtractionParams();
        if(extractor != null){
            Object json = extractor.getExtractedData();
            // A null extracted value gives null; a non-null value must be a JSONObject, or the
            // cast throws ClassCastException.
            return (JSONObject) (json != null? json : null);
        } else {
            return null;
        }
    }

    @Override
    public void init() {
        super.init();
        // The cleanup below runs only when the mediation SDK is AdSdk.ADMOB or AdSdk.GAM; any
        // other mediation returns right after super.init().
        if (getAdNetworkParams().getMediatorExtraData().getMediationSdk() != AdSdk.ADMOB && getAdNetworkParams().getMediatorExtraData().getMediationSdk() != AdSdk.GAM) {
            return;
        }
        // Stops when the adapter class cannot be found at runtime, before the cast below would
        // need it.
        if (!ClassUtils.isClassAvailable("com.applovin.mediation.ApplovinAdapter")) {
            return;
        }
        if (getAdNetworkParams().getMediatorExtraData().getBundle() == null) {
            return;
        }
        // zone_id from the mediator bundle is the key removed further down; null and empty strings
        // both stop here through TextUtils.isEmpty.
        String zoneId = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }
        // Looks up the ApplovinAdapter instance reachable from the mediator's ad view, using the
        // reflection metadata from the interstitial config.
        ApplovinAdapter applovinAdapter = (ApplovinAdapter) ReflectionUtils.find(ReflectionId.APPLOVIN_INTERSTITIAL_ADAPTER
                , ApplovinAdapter.class
                , getAdNetworkParams().getMediatorExtraData().getAdView()
                , interstitialAdapter.getAdapterConfig().getMd());
        if (applovinAdapter == null) {
            return;
        }
        // Drop this zone's entry from the map held by the mediation adapter
        Map applovinListeners = ReflectionUtils.INSTANCE.children(applovinAdapter).stream().filter(field -> field.getFirst().equals(interstitialAdapter.getAdapterConfig().getKey()))
                .map(field -> field.getSecond()).filter(Map.class::isInstance).map(Map.class::cast).findFirst().orElse(null);

        // Nothing is removed if no field matches the config key or its value is not a Map. A
        // removal that throws, for example on an unmodifiable map, is logged and not propagated
        // out of init.
        if (applovinListeners != null) {
            try {
                applovinListeners.remove(zoneId);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    public final void loadInterstitialAdapter() {
        // Casts the registry entry for (APPLOVIN, INTERSTITIAL); the cast throws if the registry
        // holds another type.
        this.interstitialAdapter = (ApplovinInterstitialNetworkAdapter) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN,AdFormat.INTERSTITIAL );
    }

    @Override
    public void initPlayer(Object adObject, AdInfo adInfo) {
        // Without a metadata extractor no handler is created, and adEventHandler keeps whatever
        // value it had before.
        MetaDataExtractor2<?> adSdkHolder = getAdNetworkParams().getMetaDataExtractor();
        if(adSdkHolder != null){
            this.adEventHandler = new ApplovinAdEventHandler(adObject, adInfo, AdFormatType.INTERSTITIAL_AD_JSON, adSdkHolder);
        }
    }

    public final void sendWebViewEvent(Object unit, String eventName) {
        // Each call starts one cache extraction for the given object and event name, with the JSON
        // metadata from the config's webview section and webViewTracker passed along.
        getCache().startExtraction(new ExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
                unit,
                interstitialAdapter.getWebViewConfig().getJsonMD(),
                webViewTracker,
                ApplovinInterstitialJsonAdapter.class,
                eventName
        ));
    }

    @Nullable
    @Override
    public Object resolveAdView(@Nullable Object adObject, @Nullable String extractedAdObject) {
        // The ad object is returned unchanged; the load event only triggers webview extraction on
        // it.
        sendWebViewEvent(adObject, "onAdLoadedExcludeData");
        return adObject;
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, adObject);
        // If anyValidKey rejects the activity names, only ON_AD_DISPLAYED has been published, and
        // all activity and player extraction is skipped.
        if (!anyValidKey(getFullscreenActivityNames())) {
            Logger2.log("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
            return;
        }
        Activity activity = ActivityTracker.INSTANCE.currentActivity();
        // Only an AppLovinFullscreenActivity is handed to the handler, but the activity event and
        // webview extraction below run for any current activity, including null.
        if (activity instanceof AppLovinFullscreenActivity) {
            adEventHandler.onActivityAttached(activity);
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        sendWebViewEvent(activity, "onAdDisplayed");


        // Searches the activity for a player view using the JSON player config's package keys; a
        // match is published as ON_AD_PLAYER_DATA_READY.
        View playerView = PlayerViewFinder.findPlayerView(activity, interstitialAdapter.getAdPlayerConfig(AdDataType.JSON).getPlayerViewPackageKeys()
                .toArray(new String[0]));
        if (playerView != null) {
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        } else {
            Logger2.log("Can not extract exoplayer for Applovin Interstitial Json Ad Network, so can not start AudioTrack extractor", true);
        }
        // Webview extraction runs twice on display, first for the activity and then for the ad
        // object, both under the same event name.
        sendWebViewEvent(adObject, "onAdDisplayed");
    }
}
