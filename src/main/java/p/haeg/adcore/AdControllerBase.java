/*
 * Verifies one mediated ad object against block rules and reports the outcome. The constructor
 * copies the ad, its format, the internal reporter, the publisher listener, the bidding config and
 * the unit id from the mediation params. verify() resets the state and calls loadAd, which
 * prepares the ad, extracts its data and opens an AdSession that reports it. It then calls
 * evaluateBlocks, which matches rules against the ad's block data and its flattened JSON, sends
 * verified or block reports and sets the state, and finally releases the controller. Subclasses
 * supply prepareAd and buildAdInfo, and eventListener and dataProvider must be set before loadAd,
 * because both are used without null checks.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdControllerBase<T> implements AdController {

    public AdLifecycleObserver lifecycleHandler;
    public AdConfig config;
    public AdBlockRules blockRules;
    public AHListener ahListener;
    public final EventsBridge reporter;
    public final EventBus requestTracker;
    public T ad;
    public final AdFormat adFormat;
    public AdDataInfo eventListener;
    public AdDataProvider dataProvider;
    public AdSession<T> session;
    public String unitId;
    public AdStateResult state;
    public DataEnricher callback;

    public AdControllerBase(@NonNull MediationParams params, @Nullable DataEnricher callback) {
        this.adFormat = params.getAdFormat();
        // The cast to T is unchecked, so an ad object of the wrong type is not caught here and
        // fails only where it is later used as T.
        this.ad = (T) params.getAdObject();
        this.reporter = params.getInternalEventsBridge();
        this.ahListener = params.getPublisherEvents();
        this.blockRules = new AdBlockRules();
        this.state = AdStateResult.UNKNOWN;
        this.callback = callback;
        this.config = params.getInAppBidding();
        this.unitId = params.getMediationUnitId();
        // The tracker is built on the scope held by AdScopeProvider.INSTANCE, not on a scope owned
        // by this controller.
        this.requestTracker = new EventBus(AdScopeProvider.INSTANCE.getScope());
    }

    @Override
    public void release() {
        // The session and listener release their own resources before the fields are cleared;
        // reporter, requestTracker, session, eventListener and dataProvider keep their references.
        if (session != null) {
            session.release();
        }
        if (eventListener != null) {
            eventListener.release();
        }
        this.ad = null;
        this.config = null;
        this.blockRules = null;
        this.ahListener = null;
        if (lifecycleHandler != null) {
            lifecycleHandler.release();
            lifecycleHandler = null;
        }
        // After release getAdState and getAdStateResult report UNKNOWN again.
        state = AdStateResult.UNKNOWN;
        callback = null;
    }

    @Override
    public void refresh() {
        if (session != null) {
            session.refreshConfig();
        }
    }

    @Override
    public AdResult verify() {
        this.state = AdStateResult.UNKNOWN;
        // This VERIFIED result is returned if loadAd or evaluateBlocks throws, because the
        // exception is swallowed.
        AdResult adResult = new AdResult(AdStateResult.VERIFIED);
        try {
            adResult = evaluateBlocks(loadAd());
        } catch (Exception ignored) {
        }
        // Release runs on both the success and the failure path, so the ad, config and block rules
        // are gone once verify returns.
        release();
        return adResult;
    }

    @Override
    public AdStateResult getAdStateResult() {
        return state;
    }

    @Override
    public AdStateResult getAdState() {
        return state;
    }

    @Override
    public void destroy() {
        release();
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }

    @Override
    public void startTracking() {
        // eventListener must already be set; session stays null until loadAd has run, hence the
        // check.
        eventListener.startTracking();
        if (session != null) {
            session.setImpressionReportData();
        }
    }

    public @NonNull
    JSONObject loadAd() {
        // The order matters: the subclass prepares the ad, the listener is told of the load, and
        // only then is data extracted with the listener's extraction params; the session needs
        // that JSON, so it is built last.
        prepareAd(ad);
        eventListener.onAdLoaded(ad);
        JSONObject adInfoJson = dataProvider.extractData(ad, eventListener.getExtractionParams());
        // The sixth argument is true only when a lifecycle handler is present.
        session = new AdSession<T>(createAdInfo(ad, adInfoJson), eventListener, callback, adFormat, requestTracker, lifecycleHandler != null, false);
        session.bindSession(unitId, eventListener, eventListener.getTrackingTarget(), callback);
        session.reportAdEvent(ad, adInfoJson);
        return adInfoJson;
    }

    public final AdResult evaluateBlocks(JSONObject adJson) throws JSONException {
        AdResult result = new AdResult(AdStateResult.VERIFIED);

        // Extract the ad's data for rule evaluation
        JSONObject adBlockRules = dataProvider.extractBlockData(ad);

        // Rules matched by the extracted data plus rules matched by the flattened ad JSON
        Set<BlockRule> allBlockRules = blockRules.evaluate(adBlockRules);
        // addAll mutates the set returned by evaluate, giving the union of both matches; a rule
        // matched by both sources counts once under BlockRule's equality.
        allBlockRules.addAll(parseBlockRules(ad, adJson));

        if (allBlockRules.isEmpty()) {

            // The state becomes VERIFIED; the verified report always names AdFormat.NATIVE, while
            // the block report below uses the requested adFormat.
            this.state = result.getAdStateResult();

            // No rule matched
            reporter.reportVerified(
                    ad,
                    AdFormat.NATIVE,
                    eventListener.getAdNetwork(),
                    lifecycleHandler
            );

        } else {
            // Reasons are kept as sets, so two BLOCK_AND_SEND rules with the same reason yield one
            // entry in blockedReasons.
            Set<AdBlockReason> blockedReasons = new HashSet<>();
            Set<AdBlockReason> reportedReasons = new HashSet<>();

            // Evaluate each block rule and take appropriate action
            for (BlockRule rule : allBlockRules) {
                // Every matched rule, whatever its action, may move the result state and adds its
                // reason; a rule with any other action is recorded here but sends no report.
                result.changeAdStateIfNeeded(rule.getAdStateResult());
                result.addReason(rule.getReason());
                switch (rule.getAction()) {
                    case BLOCK_AND_SEND:
                        blockedReasons.add(rule.getReason());
                        // The fourth argument is true for a block and false for a report-only rule
                        // below.
                        session.sendReportInternal(ad, adJson, rule, true, false);
                        break;
                    case REPORT_AND_SEND:
                        reportedReasons.add(rule.getReason());
                        session.sendReportInternal(ad, adJson, rule, false, false);
                        break;
                    default:
                        break;
                }
            }

            // With only REPORT_AND_SEND rules the ad is still reported as verified, and
            // sendAdBlock still follows with an empty blocked set.
            if (blockedReasons.isEmpty()) {
                // Nothing was blocked
                reporter.reportVerified(
                        ad,
                        AdFormat.NATIVE,
                        eventListener.getAdNetwork(),
                        lifecycleHandler
                );
            }

            // Report the blocked and reported reasons
            reporter.sendAdBlock(
                    ad,
                    adFormat,
                    eventListener.getAdNetwork(),
                    eventListener.getCreativeId(null),
                    eventListener.getAdUnitId(),
                    ahListener,
                    null,
                    blockedReasons,
                    reportedReasons
            );
            // The state is copied only after all rules have adjusted the result.
            this.state = result.getAdStateResult();
        }
        return result;
    }

    public abstract void prepareAd(@NonNull T ad);

    public abstract AdDataSink buildAdInfo(@NonNull T ad, @Nullable JSONObject adInfoJson);

    /**
     * Whatever the subclass builds, the ad format is forced to NATIVE, the requested format keeps
     * adFormat, and unit id and placement id both take the listener's ad unit id.
     */
    public final AdDataSink createAdInfo(@NonNull T ad, @Nullable JSONObject adInfoJson) {
        AdDataSink adInfo = buildAdInfo(ad, adInfoJson);
        adInfo.setAdFormat(AdFormat.NATIVE);
        adInfo.setRequestedAdFormat(adFormat);
        adInfo.setAdUnitId(eventListener.getAdUnitId());
        adInfo.setPlacementId(eventListener.getAdUnitId());
        return adInfo;
    }

    @Override
    public void attach(@Nullable Object provider) {

    }

    @Override
    public String getAdUnitId() {
        // The stored unitId is not returned here; it is only passed to bindSession.
        return null;
    }

    public final @NonNull
    Set<BlockRule> parseBlockRules(@NonNull T ad, @Nullable JSONObject adJson) {
        // A null JSON or a flattening failure gives an empty set, so only rules matched by the
        // extracted block data remain.
        if (adJson == null) {
            return new HashSet<>();
        } else {
            try {
                return blockRules.evaluate(JsonUtils2.flattenJson(adJson));
            } catch (JSONException e) {
                return new HashSet<>();
            }
        }
    }
}
