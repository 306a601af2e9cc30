/*
 * Attaches ad-verification features to an AppLovin rewarded ad. A FeatureManager built during
 * construction carries the fullscreen activity names and an audio player controller. The network
 * config bound from AdNetworkRegistry drives every reflection lookup. bindAd creates the event
 * handler, and onAdLoaded feeds that handler and collects the class set from the metadata JSON.
 * onAdDisplayed finds the ad WebView, then polls for the fullscreen activity and its player view
 * and publishes both on the event bus. Under AdMob or GAM mediation, init also removes the ad's
 * zone entry from the mediation renderer's internal map.
 */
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

public class AppLovinRewardedAdapter extends AdNetworkBase {
    public ApplovinInterstitialNetworkAdapter adapterConfig;
    public Set<String> extractedViewClasses;

    public AppLovinRewardedAdapter(@NonNull AdNetworkParams params) {
        // buildAdSession is static because no instance exists yet while the super call's arguments
        // are evaluated.
        super(params, buildAdSession(params), false);
        // adapterConfig is bound before loadAd because init, onAdDisplayed and the poller callback
        // all dereference it with no null check.
        bindAdapter();
        loadAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    /**
     * Builds the feature manager from the params' event bus and scope, tagged APPLOVIN and
     * REWARDED, with the two fullscreen activity names and the controller from
     * createPlayerController.
     */
    public static FeatureManager buildAdSession(AdNetworkParams params) {
        return new FeatureManager(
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

    /**
     * When the installed AppLovin version passes isSdkVersionSupported, the controller reads the
     * MRAID audio track by reflection. Otherwise it reads the MRAID media player, with both built
     * from the same PlayerParams shape.
     */
    public static AdOptions createPlayerController(AdNetworkParams params) {
        return AppLovinAdUtils.INSTANCE.isSdkVersionSupported(SdkVersionRegistry.INSTANCE.getAppLovinVersion()) ?
                new ReflectionRefWrapper(createAudioExtractor(params, ReflectionId.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK)) :
                new PlayerConfigImpl(createAudioExtractor(params, ReflectionId.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    @Override
    public void pause() {
        // Rebinds adapterConfig from the registry, so later lookups use whatever config is
        // registered at that moment.
        bindAdapter();
    }

    public static List<String> getActivityClassNames() {
        // A fresh list is returned on each call; it feeds both the feature params and the
        // anyValidKey check in onAdDisplayed.
        List<String> activityNames = new ArrayList<>();
        activityNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        activityNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activityNames;
    }

    @Override
    public void init() {
        super.init();
        // Every guard below returns silently. The zone entry is removed only under AdMob or GAM
        // mediation, when the AppLovin mediation renderer class is on the classpath, and when the
        // mediator bundle has a non-empty zone_id.
        if (getAdNetworkParams().getMediatorExtraData().getMediationSdk() != AdSdk.ADMOB &&
                getAdNetworkParams().getMediatorExtraData().getMediationSdk() != AdSdk.GAM
        ) {
            return;
        }
        if (!ClassUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")
        ) {
            return;
        }

        if (getAdNetworkParams().getMediatorExtraData().getBundle() == null) {
            return;
        }

        String placementIdFromAdmob = getAdNetworkParams().getMediatorExtraData().getBundle().getString("zone_id");

        if (TextUtils.isEmpty(placementIdFromAdmob)) {
            return;
        }
        // The renderer is searched for inside the mediator's ad object using the config's md
        // setting; if the search fails, init ends.
        AppLovinRewardedRenderer renderer = (AppLovinRewardedRenderer) ReflectionUtils.find(ReflectionId.APPLOVIN_REWARDED_INTERNAL_AD,
                AppLovinRewardedRenderer.class,
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                adapterConfig.getAdapterConfig().getMd()
        );
        if (renderer == null) {
            return;
        }
        // Scans the renderer's fields for one named by the config key whose value is a Map, taking
        // the first match or null.
        Map adsByZone = ReflectionUtils.INSTANCE.children(renderer).stream().filter(field -> field.getFirst().equals(adapterConfig.getAdapterConfig().getKey()))
                .map(field -> field.getSecond()).filter(Map.class::isInstance).map(Map.class::cast).findFirst().orElse(null);

        if (adsByZone != null) {
            // Removal is keyed by the AdMob zone id. Any exception, for example from a map that
            // rejects removal, is logged instead of propagated.
            try {
                adsByZone.remove(placementIdFromAdmob);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    public final void bindAdapter() {
        this.adapterConfig = (ApplovinInterstitialNetworkAdapter) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // ad is the handler set by bindAd, which must have run with a non-null extractor before
        // this point.
        ad.onAdLoaded(adObject);

        MetaDataExtractor2 extractor = getAdNetworkParams().getMetaDataExtractor();

        // A missing extractor and missing JSON both pass null to extractUrlsFromJson.
        JSONObject cidJson = extractor == null || extractor.getJsonData() == null ? null :
                (JSONObject) extractor.getJsonData();

        extractedViewClasses = ClassUtils.extractUrlsFromJson(cidJson);

        // The ad is reported as not verified with reason AD_VALIDATED_ON_DISPLAY, which leaves
        // validation to the display path.
        getAdNetworkParams().getEventsBridge().reportNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                AdSdk.APPLOVIN,
                getAdNetworkParams().getAdEventsHolder()
        );

    }

    public static PlayerParams createAudioExtractor(AdNetworkParams h, ReflectionId declareMethod) {
        // The reflection id serves both as the lookup target and, through toString, as the player
        // name.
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
        // Without a metadata extractor, no handler is created and any earlier handler in ad is
        // left in place.
        MetaDataExtractor2 extractor = getAdNetworkParams().getMetaDataExtractor();

        if (extractor == null) {
            return;
        }

        this.ad = new ApplovinAdEventHandler(
                adObject,
                wrapper,
                null,
                extractor
        );
    }

    @Override
    public void onAdDisplayed(Object ad) {
        super.onAdDisplayed(ad);
        // Looks up the WebView inside the shown ad object, using the md value the WebView config
        // gives for this network and REWARDED. A null result means the WebView must be found later
        // in the activity.
        WebView webView = (WebView) ReflectionUtils.find(
                ReflectionId.APPLOVIN_REWARDED_WEBVIEW,
                WebView.class,
                ad,
                this.adapterConfig.getWebViewConfig().getActualMd(this.ad.getAdNetwork(), AdFormat.REWARDED)
        );

        if (webView != null) {
            // The blocker gets the WebView even when no class set was extracted; the block check
            // runs only when onAdLoaded produced a set.
            this.blocker.attachWebView(webView);
            if (extractedViewClasses != null) {
                isWebViewBlocked(new WeakReference<>(webView), extractedViewClasses);
            }
        }


        // The activity poll is skipped when none of the fullscreen activity names is a valid key.
        if (!anyValidKey(getActivityClassNames())) {
            Logger2.log("We do not have known class for applovin, so do not extracting Applovin Activity!!!", true);
            return;
        }
        // Polls using the configured initial delay, timeout and delay multiplier. The first lambda
        // yields the current activity only when it is an AppLovinFullscreenActivity, and the
        // second lambda handles that result.
        DynamicPoller.Companion.create2(new PollerConfig(
                        this.adapterConfig.getPollerConfig().getInitialDelayMS(),
                        this.adapterConfig.getPollerConfig().getTimeoutMS(),
                        this.adapterConfig.getPollerConfig().getDelayMultiplayer(),
                        getAdNetworkParams().getScope(),
                        Dispatchers.getMain(),
                        Dispatchers.getDefault(),
                        "s2",
                        "AppLovinFullscreenActivity"
                ), () -> {
                    Activity activity = ActivityTracker.INSTANCE.currentActivity();
                    return activity instanceof AppLovinFullscreenActivity ? (AppLovinFullscreenActivity) activity : null;
                }, (AppLovinFullscreenActivity activity) -> {
                    // The polled result can be null, so every step below is guarded.
                    if (activity != null) {
                        // The player view is searched for in the activity using the package keys
                        // of the MRAID player config. When found, it is published as
                        // ON_AD_PLAYER_DATA_READY.
                        View exoPlayerView = PlayerViewFinder.findPlayerView(
                                activity,
                                this.adapterConfig.getAdPlayerConfig(AdDataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0])
                        );

                        if (exoPlayerView != null) {
                            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, exoPlayerView);
                        } else {
                            Logger2.log("Can not extract exoplayer for Applovin Rewarded Mraid Ad Network, so can not start AudioTrack extractor", true);
                        }
                        // The handler is told of the activity before ON_AD_ACTIVITY_DISPLAYED is
                        // published.
                        this.ad.onActivityAttached(activity);
                        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
                        // webView is the effectively final local from the reflection lookup above;
                        // the activity's view tree is searched only when that lookup failed.
                        if (webView == null) {
                            WebView webViewV = WebViewUtils.findWebViewInActivity(activity);
                            this.blocker.attachWebView(webViewV);
                            if (extractedViewClasses != null) {
                                isWebViewBlocked(new WeakReference<>(webViewV), extractedViewClasses);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                });
    }

    @Override
    public void release() {
        super.release();
        // extractedViewClasses stays null until onAdLoaded runs, hence the check.
        if (this.extractedViewClasses != null) {
            this.extractedViewClasses.clear();
        }
    }
}
