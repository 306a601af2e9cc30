/*
 * Verifies the rewarded VAST ads of one network by the WebView on the impression activity rather
 * than by load-time objects. The constructor builds feature and player reflection settings
 * statically, loads the network's format config, then starts verification with no ad object. On
 * display it feeds the event handler, publishes display events and starts a cached extraction.
 * That extraction looks for the WebView in the activity and hands it to the shared WebView
 * tracker.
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

public class ChartboostRewardedVerifier extends BaseAdMediator {

    public AdFormatConfig vastConfig;

    public ChartboostRewardedVerifier(@NonNull AdNetworkParams params) {
        super(params, buildAdSession(params));
        // Must come before any display, because onAdDisplayed reads vastConfig's WebView path.
        loadConfig();

        verifyAd(null, params.getMediatorExtraData(), null);
    }

    public static FeatureManager buildAdSession(AdNetworkParams params) {
        // The activity class name tells the feature settings which screen hosts the ad.
        FeaturesParams adConfigParams = new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, AdFormat.REWARDED, "com.chartboost.sdk.view.CBImpressionActivity", false, buildPlayerConfig(params));
        return new FeatureManager(adConfigParams);
    }

    public static AdOptions buildPlayerConfig(AdNetworkParams params) {
        PlayerParams playerParams = new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, AdDataType.VAST, params.getScope(), ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), MainDispatcherLoader.dispatcher, null, PlayerConfigOwner.AD);
        return new ReflectionRefWrapper(playerParams);
    }

    public final void loadConfig() {
        vastConfig = (AdFormatConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void initPlayer(Object adRef, AdInfo adInfo) {
        adEventHandler = new InterstitialAdapter(adRef, adInfo, AdFormatType.REWARDED_AD_VAST, getAdNetworkParams().getMetaDataExtractor());
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        // The handler gets the mediator's stored ad object, not the displayed object.
        adEventHandler.onAdLoaded(getAdNetworkParams().getMediatorExtraData().getAdObject());
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, ad);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        Activity activity;
        if (ad instanceof Activity) {
            activity = (Activity) ad;
        } else {
            activity = ActivityTracker.INSTANCE.currentActivity();
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);

        // Without an activity there is nowhere to search for the WebView; the display events above
        // are already published.
        if (activity == null) {
            Logger2.log("Can not extract Chartboost rewarded vas Activity, so can not extract webview!", true);
            return;
        }
        adEventHandler.onActivityAttached(activity);

        // The WebView tracker is the extraction's receiver; the class and method name identify the
        // requester.
        getCache().startExtraction(new ExtractionRequest(getAdNetworkParams().getScope(),
                ReflectionId.CHARTBOOST_REWARDED_VAST_WEBVIEW, activity,
                vastConfig.getWebViewConfig().getVastMD(), webViewTracker, ChartboostRewardedVerifier.class, "onAdDisplayed"));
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
        return adEventHandler.getAdData(ad);
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object ad) {
        // With null here and in resolveAdView, the shared JSON check never runs for this format.
        return null;
    }
}
