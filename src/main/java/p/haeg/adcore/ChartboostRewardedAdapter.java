package p.haeg.adcore;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

/**
 * Rewarded-ad handler for AdSdk.CHARTBOOST. It uses an MRAID player config and watches
 * CBImpressionActivity.
 */
public class ChartboostRewardedAdapter extends AdNetworkBase {

    public ChartboostRewardedNetworkAdapter rewardedAdapter;

    public ChartboostRewardedAdapter(@NonNull AdNetworkParams adParams) {
        super(adParams, createBaseConfig(adParams), false);
        // Loaded before loadAd because sendWebViewEvent and onAdDisplayed dereference
        // rewardedAdapter.
        loadRewardedAdapter();
        loadAd(adParams.getAdView(), adParams.getMediatorExtraData(),null, null );
    }

    public static AdConfig createBaseConfig(AdNetworkParams adNetworkParams) {
        return new AdConfig(new AdConfigParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                "com.chartboost.sdk.view.CBImpressionActivity",
                false,
                createMediaConfig(adNetworkParams)));
    }

    public static AdOptions createMediaConfig(AdNetworkParams adNetworkParams) {
        return new PlayerConfigImpl(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                AdDataType.MRAID,
                adNetworkParams.getScope(),
                ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                MainDispatcherLoader.dispatcher,
                null,
                PlayerConfigOwner.AD));
    }

    @Override
    public void pause() {
        // On pause this only re-reads rewardedAdapter from the registry.
        loadRewardedAdapter();

    }

    public final void loadRewardedAdapter() {
        this.rewardedAdapter = (ChartboostRewardedNetworkAdapter) AdNetworkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST,AdFormat.REWARDED );
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        sendWebViewEvent(adObject, "onAdLoaded");
    }

    @Override
    public void bindAd(Object ad, AdInfo adInfo) {
        // The context's extractor must be an InterstitialCallback or null, or the cast throws.
        this.ad = new InterstitialAdapter(
                ad,
                adInfo,
                null,
                (InterstitialCallback) getAdContext().getMetaDataExtractor()
        );
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        // The raw displayed object is sent as player data before any activity handling.
        getEventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, adObject);
        // The displayed object may itself be the activity. Otherwise the activity is looked up
        // reflectively from it using the activity config.
        if(adObject instanceof Activity){
            ad.setActivity((Activity) adObject);
            getEventDispatcher().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, adObject);
        } else {
            ChartboostDataExtractor.instance.extractActivity(adObject,
                    ReflectionId.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                    rewardedAdapter.getActivityConfig(),
                    this.ad,
                    this.getEventDispatcher());
        }

        sendWebViewEvent(adObject, "onAdDisplayed");
    }

    public final void sendWebViewEvent(Object adObject, String event) {
        getExtractionManager().submit(new ExtractionRequest(
                getAdContext().getContextId(),
                ReflectionId.CHARTBOOST_REWARDED_WEBVIEW,
                adObject,
                rewardedAdapter.getWebViewConfig().getActualMd(this.ad.getMediationSdk(), AdFormat.REWARDED).intValue(),
                blocker,
                ChartboostRewardedAdapter.class,
                event
        ));
    }

}
