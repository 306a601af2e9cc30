/*
 * Connects a rewarded ad from AdSdk.CHARTBOOST, whose media is MRAID, to the shared AdNetworkBase
 * flow. The constructor builds a FeatureManager around one impression activity name and a
 * media-player config. It then loads the registry's rewarded config into rewardedAdapter and calls
 * loadAd. bindAd stores an InterstitialAdapter in the inherited ad field. onAdDisplayed and
 * sendWebViewEvent read both that field and rewardedAdapter, so both must be set first. The loaded
 * and displayed callbacks each start a webview extraction through the cache.
 */
package p.haeg.adcore;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

public class ChartboostRewardedAdapter extends AdNetworkBase {

    public AdFormatConfig rewardedAdapter;

    public ChartboostRewardedAdapter(@NonNull AdNetworkParams adParams) {
        // createBaseConfig is static so it can run in the super(...) call; rewardedAdapter is
        // loaded before loadAd starts.
        super(adParams, createBaseConfig(adParams), false);
        loadRewardedAdapter();
        loadAd(adParams.getAdView(), adParams.getMediatorExtraData(),null, null );
    }

    public static FeatureManager createBaseConfig(AdNetworkParams adNetworkParams) {
        return new FeatureManager(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                "com.chartboost.sdk.view.CBImpressionActivity",
                false,
                createMediaConfig(adNetworkParams)));
    }

    /**
     * The player config is built for MRAID data, and its string key is passed as null.
     */
    public static AdOptions createMediaConfig(AdNetworkParams adNetworkParams) {
        return new ReflectionRefWrapper(new PlayerParams(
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
        // pause only reloads the rewarded config, replacing rewardedAdapter with whatever the
        // registry holds at that moment.
        loadRewardedAdapter();

    }

    public final void loadRewardedAdapter() {
        this.rewardedAdapter = (AdFormatConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.CHARTBOOST,AdFormat.REWARDED );
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        sendWebViewEvent(adObject, "onAdLoaded");
    }

    @Override
    public void bindAd(Object ad, AdInfo adInfo) {
        // Wraps the ad with the metadata extractor from the network params; the third argument is
        // passed as null.
        this.ad = new InterstitialAdapter(
                ad,
                adInfo,
                null,
                getAdNetworkParams().getMetaDataExtractor()
        );
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        // ON_AD_PLAYER_DATA_READY is published with whatever object arrived, before its type is
        // checked.
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, adObject);
        // An Activity is attached and announced directly. Any other object goes to
        // ChartboostDataExtractor with the MRAID activity reflection id, the generic config
        // metadata, the bound ad and the event bus.
        if(adObject instanceof Activity){
            ad.onActivityAttached((Activity) adObject);
            getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, adObject);
        } else {
            ChartboostDataExtractor.INSTANCE.extractActivity(adObject,
                    ReflectionId.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                    rewardedAdapter.getGenericConfig().getMd(),
                    (AbstractAdView) this.ad,
                    this.getEventBus());
        }

        sendWebViewEvent(adObject, "onAdDisplayed");
    }

    public final void sendWebViewEvent(Object adObject, String event) {
        // The webview metadata is chosen for the bound ad's mediation SDK and the REWARDED format,
        // so this.ad must already be set by bindAd; blocker is passed through to the request.
        getCache().startExtraction(new ExtractionRequest(
                getAdNetworkParams().getScope(),
                ReflectionId.CHARTBOOST_REWARDED_WEBVIEW,
                adObject,
                rewardedAdapter.getWebViewConfig().getActualMd(this.ad.getMediationSdk(), AdFormat.REWARDED),
                blocker,
                ChartboostRewardedAdapter.class,
                event
        ));
    }

}
