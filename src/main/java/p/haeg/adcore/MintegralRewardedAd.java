/*
 * Adapts Mintegral rewarded ads to the base mediator: the constructor builds the feature session,
 * loads the rewarded config and then verifies the ad, and initPlayer builds the event handler from
 * that config. On display, events go out on the event bus and, when the current activity is
 * Mintegral's reward video activity, ad JSON is extracted from its web view through the cache.
 */
package p.haeg.adcore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class MintegralRewardedAd extends BaseAdMediator {
    public MintegralConfig adConfig;

    public MintegralRewardedAd(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, buildAdapterSession(adNetworkParams));
        // Must precede verifyAd, since initPlayer passes adConfig to the holder.
        loadAdConfig();
        verifyAd(adNetworkParams.getAdView(), adNetworkParams.getMediatorExtraData(), null);
    }

    public static FeatureManager buildAdapterSession(AdNetworkParams adNetworkParams) {
        // The session names the Mintegral reward activity by string and carries the
        // reflection-based player config built below.
        return new FeatureManager(new FeaturesParams(adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.MINTEGRAL, AdFormat.REWARDED, "com.mbridge.msdk.reward.player.MBRewardVideoActivity", false, buildPlayerConfig(adNetworkParams)));
    }

    public static AdOptions buildPlayerConfig(AdNetworkParams adNetworkParams) {
        // The reflection id is passed both as a value and as its string name, and ad data is typed
        // as JSON.
        return new ReflectionRefWrapper(new PlayerParams(AdSdk.MINTEGRAL, AdFormat.REWARDED, AdDataType.JSON, adNetworkParams.getScope(), ReflectionId.MINTEGRAL_REWARDED_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), ReflectionId.MINTEGRAL_REWARDED_PLAYER.toString(), PlayerConfigOwner.AD));
    }


    @Nullable
    @Override
    public JSONObject extractAdJson(@NonNull Object tag) {
        // The handler's data for the tag is returned as a JSONObject, and absent data gives null.
        Object mintegralJson = adEventHandler.getAdData(tag);
        if (mintegralJson != null) {
            return (JSONObject) mintegralJson;
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object tag) {
        // The tag is ignored; the ad object comes from the mediator extra data.
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    public final void loadAdConfig() {
        adConfig = (MintegralConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    @Override
    public void initPlayer(Object adObject, AdInfo adInfo) {
        adEventHandler = new MintegralInterstitialInfo(adObject, adInfo, adConfig);
    }

    @Override
    public void onAdDisplayed(@Nullable Object tag) {
        // Published before the class check, so listeners get it even when the Mintegral activity
        // class is not in the app.
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, tag);
        // Must come before the instanceof below, which needs the class to be loadable.
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }


        Activity activity = ActivityTracker.INSTANCE.currentActivity();
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);


        // Extraction starts only when the tracked current activity is the reward video activity;
        // otherwise only the events above are sent.
        if (activity instanceof MBRewardVideoActivity) {

            adEventHandler.onActivityAttached(activity);
            getCache().startExtraction(new ExtractionRequest(getAdNetworkParams().getScope(), ReflectionId.MINTEGRAL_REWARDED_JSON_WEBVIEW, activity, adConfig.getHandler().getJsonMD(), webViewTracker, MintegralRewardedAd.class, "onAdDisplayed"));
        }
    }


    @Override
    @Nullable
    public Object resolveAdView(@Nullable Object tag, @Nullable String placementName) {
        // The view is the tag itself, whatever the placement name.
        return tag;
    }
}
