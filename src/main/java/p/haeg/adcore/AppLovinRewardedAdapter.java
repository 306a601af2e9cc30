package p.haeg.adcore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

/**
 * AppLovin rewarded adapter. On display it attaches to the ad's WebView and, through polling, to
 * the AppLovin fullscreen activity.
 */
public class AppLovinRewardedAdapter extends AdNetworkBase {
    public AppLovinConfig adapterConfig;
    public Set<String> extractedViewClasses;

    public AppLovinRewardedAdapter(@NonNull AdNetworkParams params) {
        // buildAdSession is static because it runs before super. bindAdapter runs before loadAd so
        // adapterConfig is set before any load handling.
        super(params, buildAdSession(params), false);
        bindAdapter();
        loadAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    public static AdConfig buildAdSession(AdNetworkParams params) {
        return new AdConfig(
                new FeaturesParams(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.APPLOVIN,
                        AdFormat.REWARDED,
                        getActivityClassNames(),
                        false,
                        createPlayerController(params)
                )
        );
    }

    public static AdOptions createPlayerController(AdNetworkParams params) {
        // The AppLovin version decides the audio source reflected into: the AudioTrack on
        // supported versions, the MediaPlayer otherwise.
        return AppLovinAdUtils.instance.isSdkVersionSupported(SdkVersionRegistry.INSTANCE.getAppLovinVersion()) ?
                new ReflectionRefWrapper(createAudioExtractor(params, ReflectionId.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK)) :
                new PlayerConfigImpl(createAudioExtractor(params, ReflectionId.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    @Override
    public void pause() {
        // Re-reads the registry config, picking up any replacement made since construction.
        bindAdapter();
    }

    /**
     * Returns a new list on each call. The same names feed the feature params and the activity
     * check in onAdDisplayed.
     */
    public static List<String> getActivityClassNames() {
        List<String> activityNames = new ArrayList<>();
        activityNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        activityNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activityNames;
    }

    @Override
    public void init() {
        super.init();
        // Acts only under AdMob or GAM mediation, with the AppLovin renderer class present and a
        // non-empty zone_id extra; otherwise init does nothing further.
        if (getAdNetworkParams().getMediatorExtraData().getMediationSdk() != AdSdk.ADMOB &&
                getAdNetworkParams().getMediatorExtraData().getMediationSdk() != AdSdk.GAM
        ) {
            return;
        }
        if (!AdUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")
        ) {
            return;
        }

        if (getAdNetworkParams().getMediatorExtraData().getExtras() == null) {
            return;
        }

        String placementIdFromAdmob = getAdNetworkParams().getMediatorExtraData().getExtras().getString("zone_id");

        if (TextUtils.isEmpty(placementIdFromAdmob)) {
            return;
        }
        AppLovinRewardedRenderer renderer = ReflectionUtils.extract(ReflectionId.APPLOVIN_REWARDED_INTERNAL_AD,
                AppLovinRewardedRenderer.class,
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                adapterConfig.getInternalAdConfig().getMd()
        );
        if (renderer == null) {
            return;
        }
        // Removes this zone's entry from the renderer's map. A failed removal is logged and does
        // not abort init.
        Map adsByZone = ActivityTracker.getFieldValue(
                renderer,
                adapterConfig.getInternalAdConfig().getKey(),
                Map.class
        );

        if (adsByZone != null) {
            try {
                adsByZone.remove(placementIdFromAdmob);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    public final void bindAdapter() {
        this.adapterConfig = (AppLovinConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        ad.onAdLoaded(adObject);

        MetaDataExtractor2 extractor = ad.getAdapter();

        // The cached cid is cast to JSONObject. With no extractor or no cid, null is passed on.
        JSONObject cidJson = extractor == null || extractor.getCachedCid() == null ? null :
                (JSONObject) extractor.getCachedCid();

        extractedViewClasses = AdUtils.extractUrlsFromJson(cidJson);

        // The load is reported with AD_VALIDATED_ON_DISPLAY because the checks happen in
        // onAdDisplayed.
        getAdNetworkParams().getEventsBridge().reportNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                AdSdk.APPLOVIN,
                getAdNetworkParams().getAdEventsHolder()
        );

    }

    public static PlayerParams createAudioExtractor(AdNetworkParams h, ReflectionId declareMethod) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                AdDataType.MRAID,
                h.getScope(),
                declareMethod,
                Dispatchers.getDefault(), // task executor
                Dispatchers.getMain(), // post to UI executor
                declareMethod.toString(),
                PlayerConfigOwner.AD
        );
    }

    @Override
    public void bindAd(Object adObject, AdInfo wrapper) {
        MetaDataExtractor2 extractor = getAdNetworkParams().getMetaDataExtractor();

        // Without an extractor no presenter is built and this.ad is left unchanged. The extractor
        // must also be an AdSdkHolder, or the cast fails.
        if (extractor == null) {
            return;
        }

        this.ad = new AdPresenter(
                adObject,
                wrapper,
                null,
                (AdSdkHolder) extractor
        );
    }

    @Override
    public void onAdDisplayed(Object ad) {
        super.onAdDisplayed(ad);
        WebView webView = ReflectionUtils.extract(
                ReflectionId.APPLOVIN_REWARDED_WEBVIEW,
                WebView.class,
                ad,
                this.adapterConfig.getWebViewConfig().getActualMd(this.ad.getAdSdkType(), AdFormat.REWARDED)
        );

        // Analysis runs only if onAdLoaded produced view classes.
        if (webView != null) {
            this.blocker.setWebView(webView);
            if (extractedViewClasses != null) {
                analyzeWebView(new WeakReference<>(webView), extractedViewClasses);
            }
        }


        // Polling starts only when anyValidKey accepts the known activity class names.
        if (!anyValidKey(getActivityClassNames())) {
            Logger2.log("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
            return;
        }
        // Polls the current activity with the configured initial delay, timeout and multiplier
        // until it is an AppLovinFullscreenActivity. The callback does nothing for a null
        // activity.
        DynamicPoller.COMPANION.create2(new PollerConfig(
                        this.adapterConfig.getActivityPollingConfig().getInitialDelayMS(),
                        this.adapterConfig.getActivityPollingConfig().getTimeoutMS(),
                        this.adapterConfig.getActivityPollingConfig().getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        Dispatchers.getMain(),
                        Dispatchers.getDefault(),
                        "s2",
                        "AppLovinFullscreenActivity"
                ), () -> {
                    Activity activity = ActivityTracker.getCurrentActivity();
                    return activity instanceof AppLovinFullscreenActivity ? (AppLovinFullscreenActivity) activity : null;
                }, (AppLovinFullscreenActivity activity) -> {
                    if (activity != null) {
                        View exoPlayerView = PlayerViewFinder.findView(
                                activity,
                                this.adapterConfig.getPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0])
                        );

                        if (exoPlayerView != null) {
                            getEventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, exoPlayerView);
                        } else {
                            Logger2.log("Can not extract exoplayer for Applovin Rewarded Mraid Ad Network, so can not start AudioTrack extractor", true);
                        }
                        this.ad.onActivityAttached(activity);
                        getEventDispatcher().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
                        // Fallback for when reflection found no WebView at display time: search
                        // the activity's views instead.
                        if (webView == null) {
                            WebView webViewV = WebViewUtils.findWebViewInActivity(activity);
                            this.blocker.setWebView(webViewV);
                            if (extractedViewClasses != null) {
                                analyzeWebView(new WeakReference<>(webViewV), extractedViewClasses);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void release() {
        super.release();
        if (this.extractedViewClasses != null) {
            // The set is emptied rather than set to null.
            this.extractedViewClasses.clear();
        }
    }
}
