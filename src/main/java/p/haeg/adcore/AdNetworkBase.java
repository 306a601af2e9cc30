/*
 * Base for per-network block monitoring. It owns an AdCallbackTarget that checks domains and
 * WebViews and reports through an AdBlockListener, and an AdWebViewReporter that tracks the shown
 * ad on the event bus. Subclasses set ad in bindAd. loadAd then binds the reporter session and
 * attaches the ad and the reporter to the blocker, so bindAd must run before loadAdUrl. A
 * subscription made at construction turns a fullscreen duration-limit event into a forced-close
 * block report and a stop of the blocker.
 */
package p.haeg.adcore;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class AdNetworkBase extends BaseAdAdapter {

    public final AdCallbackTarget blocker;
    public AdNetworkDataProvider ad;
    public final AdFormat adFormat;
    /**
     * Field initializers run before the constructor body, so this listener exists when the blocker
     * is built with it; it captures this before construction has finished.
     */
    public final AdBlockCallback blockListener = new AdBlockListener(this);
    public AdWebViewReporter tracker;
    public EventBusParams<Long> durationEvent;

    public AdNetworkBase(@NonNull AdNetworkParams adNetworkParams, @NonNull FeatureManager featureManager, boolean enableDepthScan) {
        this(adNetworkParams, featureManager, enableDepthScan, true);
    }

    public AdNetworkBase(
            @NonNull AdNetworkParams adNetworkParams,
            @NonNull FeatureManager featureManager,
            boolean enableDepthScan, boolean reportDurationEnabled
    ) {
        super(adNetworkParams, featureManager);
        // Only the inherited event bus is needed here, so subscribing can happen before adFormat,
        // blocker and tracker are assigned.
        registerDurationListener();
        adFormat = featureManager.getParams().getAdFormat();
        blocker = new AdCallbackTarget(blockListener, adFormat, adNetworkParams.getMediatorExtraData().getAd(), null, enableDepthScan);
        // The reporter is told whether an AdLifecycleObserver was supplied (a non-null events
        // holder) and whether force close is active in the features.
        tracker = new AdWebViewReporter(adFormat, getEventBus(), adNetworkParams.getAdEventsHolder() != null, getFeatures().isForceCloseActive(), reportDurationEnabled);
    }

    @Override
    public void start() {
        blocker.start();
    }

    @Override
    public void show() {
        if (tracker != null) {
            tracker.refreshConfig();
        }
    }

    @Override
    public AdStateResult getAdState() {
        return blocker.getState();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    public void loadAd(Object adObj, @NonNull AdInfo adWrapper, @Nullable AdFormatType adFormatType, DataEnricher adNetworkName) {
        // bindAd must set ad first, because loadAdUrl hands ad to both the reporter and the
        // blocker.
        bindAd(adObj, adWrapper);
        loadAdUrl(adWrapper.getAdUnitId(), adFormatType, adNetworkName);
    }

    public final void registerDurationListener() {
        this.durationEvent = new EventBusParams<>(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationExceeded);
        getEventBus().subscribe(durationEvent);
    }

    public abstract void bindAd(Object adObj, AdInfo adWrapper);

    public final void loadAdUrl(@NonNull String adUnitId, @Nullable AdFormatType adFormatType, DataEnricher adNetworkName) {
        // Requires ad to be set by bindAd and tracker to be non-null; release sets tracker to
        // null.
        tracker.bindSession(adUnitId, ad, adFormatType, adNetworkName);
        blocker.attach(ad, tracker);
    }

    @Override
    public void release() {
        if (blocker != null) {
            blocker.release();
        }
        if (tracker != null) {
            tracker.release();
            tracker = null;
        }
        if (ad != null) {
            ad.release();
            ad = null;
        }
        // Unsubscribing uses the same EventBusParams instance that was subscribed, which is why
        // the field is nulled only after this call.
        getEventBus().unsubscribe(durationEvent);
        durationEvent = null;
        super.release();
    }

    public void onStop() {
        blocker.stop();
    }

    public boolean isDomainBlocked(@NonNull Set<String> urls) {
        return blocker.checkDomains(urls);
    }

    public boolean isWebViewBlocked(
            @NonNull WeakReference<WebView> wvRef,
            @NonNull Set<String> urls
    ) {
        return blocker.checkWebView(wvRef, urls);
    }

    public Unit onDurationExceeded(Long duration) {

        // Publishes ON_AD_BLOCKED locally, then sends a block report whose only reason is
        // APP_EXPERIENCE_FORCE_CLOSE_AD, with an empty report set and null in place of the WebView
        // for getCreativeId.
        getEventBus().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> adBlockReasons = new HashSet<>();
        adBlockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        AdLifecycleObserver adEventsHolder = getAdNetworkParams().getAdEventsHolder();
        getAdNetworkParams().getEventsBridge().sendAdBlock(getAdNetworkParams().getMediatorExtraData().getAd(), adFormat, ad.getAdNetwork(), ad.getCreativeId(null), ad.getAdUnitId(), getAdNetworkParams().getAhListener(), adEventsHolder, adBlockReasons, new HashSet<>());
        blocker.stop();

        blocker.reportDuration(duration);
        // Returns Unit so the method fits the Kotlin function type that EventBusParams takes.
        return Unit.INSTANCE;
    }
}
