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
 * Chartboost rewarded VAST verifier. It finds the web view by extraction on the display activity,
 * not from an ad object.
 */
public class ChartboostRewardedVerifier extends BaseAdNetwork {

    public ChartboostConfig vastConfig;

    public ChartboostRewardedVerifier(@NonNull AdNetworkParams params) {
        // The config builder is static because it runs as an argument to super(), before any
        // instance field exists.
        super(params, buildAdSession(params));
        loadConfig();

        // Verification starts with no ad reference, so the handler is built with a null ad.
        verifyAd(null, params.getMediatorExtraData(), null);
    }

    public static AdConfig buildAdSession(AdNetworkParams params) {
        AdConfigParams adConfigParams = new AdConfigParams(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, AdFormat.REWARDED, "com.chartboost.sdk.view.CBImpressionActivity", false, buildPlayerConfig(params));
        return new AdConfig(adConfigParams);
    }

    public static PlayerConfig buildPlayerConfig(AdNetworkParams params) {
        PlayerParams playerParams = new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, PlayerDataType.VAST, params.getScope(), ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), MainDispatcherLoader.dispatcher, null, PlayerConfigOwner.AD);
        return new PlayerConfigImpl(playerParams);
    }

    public final void loadConfig() {
        vastConfig = (ChartboostConfig) AdNetworkRegistry.getInstance().get(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    @Override
    public void initPlayer(Object adRef, AdInfo adInfo) {
        adEventHandler = new ChartboostRewardedInfo(adRef, adInfo, AdFormatType.REWARDED_AD_VAST, (InterstitialCallback) getAdNetworkParams().getCache());
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        // super.onAdDisplayed is not called, so the base extractAdObject and verifyLoadedAd path
        // does not run here.
        prepareDisplay(getAdNetworkParams().getMediatorExtraData().getData());
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, ad);
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
        Activity activity;
        if (ad instanceof Activity) {
            activity = (Activity) ad;
        } else {
            activity = ActivityTracker.getCurrentActivity();
        }
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);

        // The events above were already published, possibly with a null activity. Without an
        // activity there is nothing to search.
        if (activity == null) {
            Logger2.info("Can not extract Chartboost rewarded vas Activity, so can not extract webview!", true);
            return;
        }
        adEventHandler.onActivity(activity);

        // The extracted web view is delivered to webViewTracker, which then verifies it.
        getRunner().execute(new ExtractionRequest(getAdNetworkParams().getScope(),
                ReflectionId.CHARTBOOST_REWARDED_VAST_WEBVIEW, activity,
                vastConfig.getConfig().getVastMD(), webViewTracker, ChartboostRewardedVerifier.class, "onAdDisplayed"));
    }

}
