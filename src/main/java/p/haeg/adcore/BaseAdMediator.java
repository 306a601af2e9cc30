/*
 * Runs the shared verification flow for ad adapters. Subclasses say how to find the ad view, its
 * JSON data and the ad object, and how to build the event handler; this class does the checking.
 * verifyAd builds the handler through initPlayer, then startVerification creates the session and
 * attaches the WebView tracker, so adEventHandler and adTracker are null until then. On load or
 * display the ad's JSON is evaluated by blockResolver; a blocking match sets BLOCKED, stops
 * tracking and publishes ON_AD_BLOCKED. WebView findings arrive separately through blockCallback,
 * and getAdState merges both outcomes.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdMediator extends BaseAdAdapter {

    public AdEventListener4 adEventHandler;
    public AdBlockRules blockResolver;
    public AdStateResult state;
    /**
     * Kept so release can unsubscribe the same registration.
     */
    public EventBusParams<Long> exceededLimitTrigger;
    public AdSession adTracker;
    public final AdCallbackTarget webViewTracker;
    public AdFormat adFormat;

    public BaseAdMediator(@NonNull AdNetworkParams adNetworkParams, @NonNull FeatureManager adConfig) {
        super(adNetworkParams, adConfig);
        // Subscribes right after the superclass constructor, before any subclass constructor body
        // runs.
        registerLimitListener();
        adFormat = adConfig.getParams().getAdFormat();

        this.blockResolver = new AdBlockRules();

        // blockCallback is an instance field initializer, so it is already assigned here even
        // though it is declared lower in the class.
        webViewTracker = new AdCallbackTarget(blockCallback, adFormat, adNetworkParams.getMediatorExtraData().getAd(), blockResolver, false);

        state = AdStateResult.UNKNOWN;
    }

    public void onStop() {
    }

    @Override
    public void pause() {
        // pause and resume rely on adTracker, which exists only after startVerification.
        adTracker.pauseReport();
    }

    public void resume() {
        adTracker.refreshConfig();
    }

    @Override
    public void release() {
        // Stops the session, handler and WebView tracker first, then drops rules and the bus
        // subscription; the superclass release comes last.
        adTracker.release();
        adEventHandler.release();
        webViewTracker.release();
        blockResolver = null;
        state = AdStateResult.UNKNOWN;
        getEventBus().unsubscribe(exceededLimitTrigger);
        exceededLimitTrigger = null;
        super.release();
    }

    @Override
    public AdStateResult getAdState() {
        // Combines the JSON check's state with the WebView tracker's, so either path can mark the
        // ad.
        return AdStateResult.getMergedStateResult(state, webViewTracker.getState());
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    public CreativeType getAdTypeInfo() {
        return adEventHandler.getAdType();
    }

    @Nullable
    public abstract Object resolveAdView(@Nullable Object adRef, @Nullable String path);

    @Nullable
    public abstract JSONObject extractAdJson(@NonNull Object baseAdRef);

    @Nullable
    public abstract Object extractAdObject(@Nullable Object adRef);

    /**
     * Implementations must assign adEventHandler; session creation and every later step read it.
     */
    public abstract void initPlayer(Object adRef, AdInfo adInfo);

    public void verifyAd(@Nullable Object adOrActivityObject, @NonNull AdInfo adInfo, @Nullable DataEnricher enricher) {
        initPlayer(adOrActivityObject, adInfo);
        // Order matters: startVerification reads adEventHandler, which initPlayer has just built.
        startVerification(SdkSettings.INSTANCE.getSessionId(), enricher);
    }

    public final void registerLimitListener() {
        exceededLimitTrigger = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onForceCloseLimitExceeded);
        getEventBus().subscribe(exceededLimitTrigger);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    public final void startVerification(@NonNull String sender, @Nullable DataEnricher enricher) {
        // The session takes its request from createRequest, and two flags: whether an events
        // holder exists and whether force close is active.
        adTracker = new AdSession<>(
                createRequest(sender),
                adEventHandler,
                enricher,
                adFormat,
                getEventBus(),
                getAdNetworkParams().getAdEventsHolder() != null,
                getFeatures().isForceCloseActive()
        );
        // The session is bound before the tracker is attached, so the tracker receives a ready
        // session.
        adTracker.bindSession(sender, adEventHandler, adEventHandler.getAdIdentifier(), enricher);
        webViewTracker.attach(adEventHandler, adTracker);
    }

    @NonNull
    public final AdDataSink createRequest(@NonNull String sender) {
        // The same adFormat is set as both the actual and the requested format.
        AdDataSink adDataSink = new AdDataSink(sender, adEventHandler.getAdType());
        adDataSink.setAdFormat(adFormat);
        adDataSink.setRequestedAdFormat(adFormat);
        adDataSink.setSdk(adEventHandler.getAdNetwork());
        adDataSink.setPlacementId(adEventHandler.getPlacementId());
        return adDataSink;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The tracker starts before resolveAdView, because a subclass may attach a WebView to it
        // during resolution.
        webViewTracker.start();
        Object viewObject = resolveAdView(ad, null);
        adEventHandler.onAdLoaded(viewObject);
        // When no view is found, only the WebView tracker can judge the ad.
        if (viewObject != null) {
            verifyLoadedAd(ad, viewObject);
        }
    }

    public final void verifyLoadedAd(@Nullable Object ad, Object view) {
        // The JSON is reported to the session before rules are evaluated.
        JSONObject adViewJson = extractAdJson(view);
        adTracker.reportAdEvent(ad, adViewJson);
        applyBlockResults(ad, adViewJson);
    }

    public final void applyBlockResults(Object ad, JSONObject adViewJson) {
        try {
            // No matching rules means the ad is verified and reported as such right away, with no
            // block report.
            Set<BlockRule> rules = blockResolver.evaluate(adViewJson);
            if (rules.isEmpty()) {
                state = AdStateResult.VERIFIED;
                getAdNetworkParams().getEventsBridge().reportVerified(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat, adEventHandler.getAdNetwork(), getAdNetworkParams().getAdEventsHolder());
            } else {
                Set<AdBlockReason> blockingReasons = new HashSet<>();
                Set<AdBlockReason> reportingReasons = new HashSet<>();
                for (BlockRule value : rules) {
                    // BLOCK_ONLY and any other action fall to default and are ignored on this
                    // path.
                    switch (value.getAction()) {
                        case BLOCK_AND_SEND:
                            blockingReasons.add(value.getReason());
                            adTracker.sendReportInternal(ad, adViewJson, value, true, false);
                            break;
                        case REPORT_AND_SEND:
                            reportingReasons.add(value.getReason());
                            adTracker.sendReportInternal(ad, adViewJson, value, false, false);
                            break;
                        default:
                            break;
                    }
                }
                // Report-only matches still count as verified; their reports were already sent in
                // the loop.
                if (blockingReasons.isEmpty()) {
                    state = AdStateResult.VERIFIED;
                    getAdNetworkParams().getEventsBridge().reportVerified(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat, adEventHandler.getAdNetwork(), getAdNetworkParams().getAdEventsHolder());
                } else {
                    state = AdStateResult.BLOCKED;
                    // Blocking stops event tracking, ends the session quietly for the current
                    // WebView, stops the tracker and calls init before publishing the reasons.
                    adEventHandler.stopTracking();
                    adTracker.stopSessionQuietly(new WeakReference<>(webViewTracker.getPageInspector().currentWebView()));
                    webViewTracker.stop();
                    init();
                    getEventBus().publish(AdEvent.ON_AD_BLOCKED, blockingReasons.toArray(new AdBlockReason[blockingReasons.size()]));
                }
                // Sent whether the ad ended verified-with-reports or blocked.
                sendVerificationResult(ad, blockingReasons, reportingReasons);
            }
        } catch (JSONException e) {
            // A JSON failure during evaluation is printed, and state stays as it was.
            e.printStackTrace();
        }
    }

    public final void sendVerificationResult(@NonNull Object ad, @NonNull Set<AdBlockReason> blockingReasons, @NonNull Set<AdBlockReason> reportingReasons) {
        getAdNetworkParams().getEventsBridge().sendAdBlock(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat, adEventHandler.getAdNetwork(), adEventHandler.getAdId(ad), adEventHandler.getAdUnitId(), getAdNetworkParams().getAhListener(), getAdNetworkParams().getAdEventsHolder(), blockingReasons, reportingReasons);
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        super.onAdDisplayed(ad);
        Activity activity;
        // The displayed object may be the activity itself; otherwise the current foreground
        // activity is used.
        if (ad instanceof Activity) {
            activity = (Activity) ad;
        } else {
            activity = ActivityTracker.INSTANCE.currentActivity();
        }
        adEventHandler.onActivityAttached(activity);
        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        Object adObject = extractAdObject(ad);
        // The handler is given the display-time object, which may differ from the one given at
        // load.
        adEventHandler.onAdLoaded(adObject);
        if (adObject != null) {
            verifyLoadedAd(ad, adObject);
        }
    }

    /**
     * Receives the WebView tracker's findings and turns them into block reports and events.
     */
    public final AdBlockCallback blockCallback = new AdBlockCallback() {

        @Override
        public void reportAdBlock(@NonNull WeakReference<WebView> webView, @NonNull Set<AdBlockReason> reasons, @NonNull Set<AdBlockReason> reportReasons) {
            // The WebView may already be collected, in which case null is passed as the ad.
            sendVerificationResult(webView.get(), reasons, reportReasons);
        }

        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> webView, @NonNull Set<AdBlockReason> reasons) {
            init();
            getEventBus().publish(AdEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[reasons.size()]));
            // A WebView block carries no reporting reasons.
            sendVerificationResult(webView.get(), reasons, new HashSet<>());
        }

        @Override
        public void onAdReady() {
            getEventBus().publish(AdEvent.ON_AD_TYPE_EXTRACTED, getAdTypeInfo());
        }
    };

    /**
     * Handles the full-screen time limit. It publishes a force-close block, sends an impression
     * with the remaining time, reports that single reason and stops the WebView tracker. The ad id
     * is looked up with null, since no ad object is at hand. Unit is returned to fit the event
     * bus's Kotlin function type.
     */
    public Unit onForceCloseLimitExceeded(Long timeLeftMs) {
        getEventBus().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        adTracker.sendImpression(timeLeftMs);
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        getAdNetworkParams().getEventsBridge().sendAdBlock(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat, adEventHandler.getAdNetwork(), adEventHandler.getAdId(null), adEventHandler.getAdUnitId(), getAdNetworkParams().getAhListener(), getAdNetworkParams().getAdEventsHolder(), blockReasons, new HashSet<>());
        webViewTracker.stop();
        return Unit.INSTANCE;
    }
}
