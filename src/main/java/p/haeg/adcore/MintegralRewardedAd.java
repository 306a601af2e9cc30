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
    public AdConfigHolder adConfig;

    public MintegralRewardedAd(@NonNull AdNetworkParams adNetworkParams) {
        // The session is built before loadAdConfig runs, so it cannot depend on adConfig.
        super(adNetworkParams, buildAdapterSession(adNetworkParams));
        // Must precede setupAdHolder, since createAdHolder passes adConfig to the holder.
        loadAdConfig();
        setupAdHolder(adNetworkParams.getAdObject(), adNetworkParams.getAdInfo(), null);
    }

    public static AdConfig buildAdapterSession(AdNetworkParams adNetworkParams) {
        return new AdConfig(new AdConfigParams(adNetworkParams.getEventBus(), adNetworkParams.getMediation(), AdSdk.MINTEGRAL, AdFormat.REWARDED, "com.mbridge.msdk.reward.player.MBRewardVideoActivity", false, buildPlayerConfig(adNetworkParams)));
    }

    public static AdOptions buildPlayerConfig(AdNetworkParams adNetworkParams) {
        return new PlayerSourceImpl(new PlayerParams(AdSdk.MINTEGRAL, AdFormat.REWARDED, AdDataType.JSON, adNetworkParams.getMediation(), WebViewType.MINTEGRAL_REWARDED_PLAYER, Dispatchers.getDefault(), Dispatchers.getMain(), WebViewType.MINTEGRAL_REWARDED_PLAYER.toString(), PlayerConfigOwner.AD));
    }


    @Nullable
    @Override
    public JSONObject getAdData(@NonNull Object tag) {
        Object mintegralJson = adPlayer.getAdInfo().getData();
        if (mintegralJson != null) {
            // The cast throws if the player returns data that is not a JSONObject.
            return (JSONObject) mintegralJson;
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public Object getPlayerData(@Nullable Object tag) {
        return getAdSession().getPlayerSource().getPlayerData();
    }

    public final void loadAdConfig() {
        adConfig = (AdConfigHolder) ConfigManager.getInstance().getConfig(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }

    @Override
    public void createAdHolder(Object adObject, AdInfo adInfo) {
        adPlayer = new RewardedAdHolder(adObject, adInfo, adConfig);
    }

    @Override
    public void onAdDisplayed(@Nullable Object tag) {
        getEventDispatcher().dispatch(AdEvent.ON_AD_DISPLAYED, tag);
        // The event is always sent; the rest depends on the Mintegral activity class being
        // present, so the instanceof check below cannot fail to load.
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }


        Activity activity = ActivityTracker.getCurrentActivity();
        // Both events fire with the current activity even when it is not the Mintegral player.
        getEventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getEventDispatcher().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);


        if (activity instanceof MBRewardVideoActivity) {

            adPlayer.onActivityAttached(activity);
            // Extraction is queued only for the Mintegral player activity, using the configured
            // JSON metadata value.
            getExtractionQueue().submit(new ExtractionRequest(getAdSession().getAdId(), WebViewType.MINTEGRAL_REWARDED_JSON_WEBVIEW, activity, adConfig.getPlayerConfig().getJsonMD().intValue(), extractionListener, MintegralRewardedAd.class, "onAdDisplayed"));
        }
    }


    @Override
    @Nullable
    public Object getAdObject(@Nullable Object tag, @Nullable String placementName) {
        return tag;
    }
}
