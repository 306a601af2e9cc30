/*
 * Verifies one network's interstitial ads by the JSON of the ad object and by a WebView found
 * inside it, and can close the ad through the network's own listener. Besides the inherited
 * time-limit subscription, it keeps two triggers. One publishes ON_AD_FORCE_CLOSED when the time
 * limit is exceeded; the other invokes the network's close callback by reflection before a forced
 * close. The triggers are built in the constructor but subscribed only when resolveAdView runs on
 * load, and release unsubscribes them before the shared release.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.os.BaseBundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.mbridge.msdk.videocommon.listener.InterVideoOutListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.internal.MainDispatcherLoader;

import org.json.JSONObject;

public class MintegralInterstitialVerifier extends BaseAdMediator {

    public MintegralConfig adConfig;
    /**
     * Holds both registrations so release can unsubscribe each one.
     */
    public final List<EventBusParams<?>> limitTriggers = new ArrayList<>();

    public MintegralInterstitialVerifier(@NonNull AdNetworkParams params) {
        super(params, buildSession(params));
        // Config must be loaded before verifyAd, because initPlayer passes adConfig to the event
        // handler.
        registerTriggers();
        loadConfig();
        verifyAd(params.getAdView(), params.getMediatorExtraData(), null);
    }

    public static FeatureManager buildSession(AdNetworkParams params) {
        // The flag is true when the mediator's platform is AdSdk.MAX.
        FeaturesParams adConfigParams = new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, "com.mbridge.msdk.reward.player.MBRewardVideoActivity", params.getMediatorExtraData().getPlatform() == AdSdk.MAX, buildPlayerConfig(params));
        return new FeatureManager(adConfigParams);
    }

    public static AdOptions buildPlayerConfig(AdNetworkParams params) {
        PlayerParams playerParams = new PlayerParams(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, AdDataType.JSON, params.getScope(), ReflectionId.MINTEGRAL_INTERSTITIAL_PLAYER, Dispatchers.getDefault(), MainDispatcherLoader.dispatcher, ReflectionId.MINTEGRAL_INTERSTITIAL_PLAYER.toString(), PlayerConfigOwner.AD);
        return new ReflectionRefWrapper(playerParams);
    }

    @Override
    @Nullable
    public JSONObject extractAdJson(@NonNull Object ad) {
        Object json = adEventHandler.getAdData(ad);
        // A non-null result that is not a JSONObject would fail the cast.
        return json != null ? (JSONObject) json : null;
    }

    @Override
    @Nullable
    public Object extractAdObject(@Nullable Object ad) {
        // The ad argument is ignored; the stored ad object is verified instead.
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    public final void loadConfig() {
        adConfig = (MintegralConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }

    public final void registerTriggers() {
        limitTriggers.add(new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onLimitExceeded));
        limitTriggers.add(new EventBusParams<>(AdEvent.BEFORE_AD_FORCE_CLOSED, this::forceCloseManually));
    }

    /**
     * timeLeft is unused. This only asks for a force close, alongside the base class's own handler
     * for the same event.
     */
    public final Unit onLimitExceeded(long timeLeft) {
        getEventBus().publish(AdEvent.ON_AD_FORCE_CLOSED, Boolean.TRUE);
        return Unit.INSTANCE;
    }

    public final void warnMissingClass(String clazz) {
        Logger2.logError("Mintegral's important class [" + clazz + "] does not exists, so can not perform manual close!", true);
    }

    /**
     * Each missing prerequisite is logged and ends the call without closing.
     */
    public final Unit forceCloseManually(Activity activity) {
        BaseBundle bundle = getAdNetworkParams().getMediatorExtraData().getBundle();
        if (bundle == null || adConfig == null) {
            Logger2.logError("Mintegral from Max can not get bundle, or config is null, so can not perform manual close!", true);
            return Unit.INSTANCE;
        }
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.videocommon.listener.InterVideoOutListener")) {
            warnMissingClass("com.mbridge.msdk.videocommon.listener.InterVideoOutListener");
            return Unit.INSTANCE;
        }
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.out.MBridgeIds")) {
            warnMissingClass("com.mbridge.msdk.out.MBridgeIds");
            return Unit.INSTANCE;
        }
        RefStringConfigAdNetworksDetails details = adConfig.getDetails();
        // The unit id is read from the bundle under the configured key and used for both id
        // arguments.
        String unitId = bundle.getString(details.getKey());
        // The listener is looked up inside the activity along the configured path; if none is
        // found, nothing is closed.
        InterVideoOutListener listener = (InterVideoOutListener) ReflectionUtils.find(ReflectionId.MINTEGRAL_INTERSTITIAL_FORCE_CLOSE_INTERFACE, InterVideoOutListener.class, activity, details.getMd());
        if (listener != null) {
            try {
                Logger2.log("Manually invoking Mintegral's interVideoOutListener.onAdClose!", true);
                // Exceptions from the network's callback are caught and logged, so the forced
                // close carries on.
                listener.onAdClose("", new MBridgeIds(unitId, unitId), null);
            } catch (Exception e) {
                Logger2.logError("Manual invoke of Mintegral's Interstitial onAdClose throws exception: " + e, true);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public void initPlayer(Object adRef, AdInfo adInfo) {
        adEventHandler = new MintegralInterstitialInfo(adRef, adInfo, adConfig);
    }

    @Nullable
    @Override
    public Object resolveAdView(@Nullable Object adRef, @Nullable String path) {
        // Subscribing here means the triggers act only once an ad has loaded.
        getEventBus().subscribe(limitTriggers);

        // A WebView found is handed to the blocker, and null results are ignored. adRef is
        // returned unchanged, so a non-null ad is always verified.
        WebView webView = (WebView) ReflectionUtils.find(ReflectionId.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW, WebView.class, adRef, adConfig.getHandler().getJsonMD());
        // A non-null WebView is handed to the tracker.
        if (webView != null) {
            webViewTracker.attachWebView(webView);
        }
        return adRef;
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, ad);
        // without Mintegral's player activity class there is nothing more to gather
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        // Uses the foreground activity, not the ad argument.
        Activity activity = ActivityTracker.INSTANCE.currentActivity();
        getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // The handler is attached only when the activity is the network's player screen.
        if (activity instanceof MBRewardVideoActivity) {
            adEventHandler.onActivityAttached(activity);
        }
    }

    @Override
    public void release() {
        for (EventBusParams<?> trigger : limitTriggers) {
            getEventBus().unsubscribe(trigger);
        }
        super.release();
    }
}
