/*
 * Tracks reporting for one ad through a WebView-based reporter. reportAdEvent fills the shared
 * AdDataSink from adInfo; handleParams then sends an init request, and sendNativeReport sends a
 * content report. Both report paths stop when sampled is false, and the native path is also gated
 * by the remote "nativeSamplePercent" value. canSend() decides whether each report is held in
 * pendingReports or handed to AdRequestManager. Content reports go through the optional
 * DataEnricher first when one is set. A separate path installs a WebViewClient wrapper that hides
 * the banner until a real page finishes loading.
 */
package p.haeg.adcore;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporting session for one ad. The sampled flag decides whether any report is built; it is
 * recomputed from AdNetworkRegistry at construction and on every refreshConfig().
 */
public class AdSession<T> extends AdWebViewReporter {
    public AdDataInfo adInfo;
    public boolean sampled;

    public AdSession(
            AdDataSink adDataSink,
            AdDataInfo adInfo,
            @Nullable DataEnricher dataFilter,
            AdFormat adFormat,
            EventBus dispatcher,
            boolean initUserConsumedSubscriber,
            boolean extraReportsEnabled
    ) {
        super(adFormat, dispatcher, initUserConsumedSubscriber, extraReportsEnabled, true);
        this.reportData = adDataSink;
        this.adInfo = adInfo;
        // adInfo must be assigned before this call, because refreshSampling reads its ad network.
        refreshSampling();
        this.reportSender = dataFilter;
        readyToSend = new AtomicBoolean(true);
    }

    @Override
    public void bindSession(
            @NonNull String adNetworkServerId,
            @NonNull AdNetworkDataProvider container,
            @Nullable AdFormatType listener,
            DataEnricher dataFilter
    ) {
        // Each call replaces listener and reportSender and subscribes a new ON_USER_CONSUMED
        // subscriber to the global SdkState bus, whose handler forwards events to onUserConsumed.
        attachAdView(container);
        this.reportData.setSdk(container.getAdNetwork());
        this.listener = listener;
        this.reportSender = dataFilter;
        // The lambda returns kotlin.Unit because the bus callback is a Kotlin function type that
        // returns Unit.
        userConsumedSubscriber = new EventBusParams<>(AdEvent.ON_USER_CONSUMED, e -> {
            onUserConsumed(e);
            return kotlin.Unit.INSTANCE;
        });
        SdkState.INSTANCE.getEventBus().subscribe(userConsumedSubscriber);
    }

    public void pauseReport() {
        reportData.pause();
    }

    public final void handleParams(@NonNull T adInstance) throws JSONException {
        if (eventDispatcher != null) {
            // The event is published before the sampling check, so subscribers hear it even for
            // networks that are not sampled.
            eventDispatcher.publish(AdEvent.ON_PARAMS_READY, reportData);
        }
        // For an unsupported network no init request is built; only the separately sampled
        // unsupported_sdk event may be logged.
        if (!sampled) {
            reportUnsupportedSdk();
            return;
        }
        InitRequest initRequest = new InitRequest(reportData, ReportResponse.class, AdSession::onReportFailed);
        // When canSend() is true the request is parked in pendingReports; when it is false it goes
        // straight to AdRequestManager. enqueueReport follows the same rule.
        if (canSend()) {
            pendingReports.add(initRequest);
        } else {
            AdRequestManager.getInstance().sendAsync(initRequest);
        }
    }

    private void postToWebView(WeakReference<WebView> webViewRef) {
        webViewRef.get().post(() -> onWebViewAttached(webViewRef));
    }

    private void onWebViewAttached(WeakReference<WebView> webViewRef) {
        attachPageFinishedListener(webViewRef);
    }

    public final void attachPageFinishedListener(@NonNull WeakReference<WebView> webViewRef) {
        WebView webView = webViewRef.get();
        // getWebViewClient() exists only from API 26, so older devices get no wrapper and the
        // banner is never hidden by this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webViewRef.get() != null) {
            hideBannerIfNeeded();
            WebViewClient client = new WebViewClientWrapper(webView.getWebViewClient()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // An about:blank load only restores the banner's visibility. Any other URL is
                    // passed to the wrapped client, and then clearWebView runs.
                    if (!"about:blank".equals(url)) {
                        if (wrappedClient != null) {
                            wrappedClient.onPageFinished(view, url);
                        }
                        clearWebView(webViewRef, null);
                    } else {
                        restoreBannerVisibility();
                    }
                }
            };
            webView.setWebViewClient(client);
            // clearWebView runs once as soon as the wrapper is installed, and again after each
            // non-blank page finishes.
            clearWebView(webViewRef, null);
        }
    }

    public final double getNativeSamplePercent() {
        // The value is read on every call, so a config change affects the next sampling decision
        // without rebuilding the session.
        return RemoteConfig.INSTANCE.getBlockListProvider().getDouble("nativeSamplePercent");
    }

    public void refreshSampling() {
        // Called from the constructor and from refreshConfig, so a change in the registry takes
        // effect for later reports.
        sampled = AdNetworkRegistry.getInstance().isAdNetworkSupported(adInfo.getAdNetwork());
    }

    public final void reportUnsupportedSdk() {
        if (!ClassUtils.shouldSample(getNativeSamplePercent())) {
            return;
        }
        String logMessage = null;
        // The log message stays null when adInfo is null, but the event is still reported.
        if (adInfo != null) {
            AdSdk unsupportedSdk = adInfo.getAdNetwork();

            logMessage = "The AdNetwork: '" + unsupportedSdk.getDisplayName() + "' " + "with Version: " + SdkVersionRegistry.INSTANCE.getSdkVersion(unsupportedSdk);
        }

        AdEventReporter2.reportEvent(LogLevel.AD_NETWORK_NOT_SUPPORTED, "unsupported_sdk", logMessage, reportData);
    }

    public final void applyAdInfo(@NonNull T adInstance) {
        // Every field is overwritten from adInfo, and the creative id is reset to null so a value
        // from an earlier ad does not carry over.
        reportData.setContent(adInfo.getAdData(adInstance));
        reportData.setMediationId(adInfo.getMediationId());
        reportData.setAdUnitId(adInfo.getAdUnitId());
        reportData.setAdFormatType(listener);
        reportData.setPlacementId(adInfo.getPlacementId());
        reportData.setMediationSdk(adInfo.getMediationSdk());
        reportData.setSdk(adInfo.getAdNetwork());
        reportData.setCreativeId(null);
    }

    @Override
    public void refreshConfig() {
        super.refreshConfig();
        refreshSampling();
    }

    public void onWebViewLoaded(@Nullable WeakReference<WebView> wv, @Nullable String reason) {

    }

    public void cloneReport() {
        // nothing to do
    }

    public void stopSessionQuietly(@Nullable WeakReference<WebView> wv) {
        if (wv != null && wv.get() != null) {
            // runOnAnyThread followed by post moves attachPageFinishedListener onto the WebView's
            // own message queue, where its client is replaced.
            ClassUtils.runOnAnyThread(() -> postToWebView(wv));
        }
    }

    @Override
    public void release() {
        super.release();
        // After this, applyAdInfo and refreshSampling would read a null adInfo, so they must not
        // run.
        adInfo = null;
    }

    /**
     * Completion callback for every ReportUploader; it takes no action on the response.
     */
    public static void onReportSent(FetchResult eventRegistry, String taskUUID, ReportResponse resp) {
    }

    /**
     * Failure callback for the init request; it also takes no action.
     */
    public static void onReportFailed(FetchResult eventRegistry, String taskUUID, ReportResponse resp) {
    }

    public final void sendNativeReport(@NonNull T adInstance, @Nullable JSONObject nativeData) throws JSONException {
        // The sample check comes before the null check, so a skipped sample logs a debug line even
        // when nativeData is null.
        if (!ClassUtils.shouldSample(getNativeSamplePercent())) {
            Logger2.debug("Does not sending native report because of low sample rate!", true);
            return;
        }
        if (nativeData == null) return;
        // Native reports are never blocking, are always flagged heavy-loop, and carry no block
        // rule.
        sendReportInternal(adInstance, nativeData, null, false, true);
    }

    public void reportAdEvent(@NonNull T adInstance, @Nullable JSONObject nativeData) {
        try {
            // The steps run in this order because handleParams and sendNativeReport read the sink
            // that applyAdInfo filled. A JSONException ends the sequence silently and skips the
            // later steps.
            started.set(true);
            SdkState.INSTANCE.startSdk();
            applyAdInfo(adInstance);
            handleParams(adInstance);
            sendNativeReport(adInstance, nativeData);
            if (extraReportsEnabled.get()) {
                // With extra reports enabled, the shared sink keeps nativeData as its content
                // after the reports have been queued.
                this.reportData.setContent(nativeData);
            }
        } catch (JSONException ignored) {
        }
    }

    public void sendReportInternal(@NonNull T adInstance, @NonNull JSONObject nativeData, @Nullable BlockRule filterRule, boolean blockingReport, boolean isHeavyLoop) throws JSONException {
        if (!this.sampled) {
            return;
        }
        // Content is written to the shared sink before the per-report AdDataSink is built from it.
        this.reportData.setContent(nativeData);

        AdDataSink dataSnapshot = new AdDataSink(this.reportData, this.reportData.getAdType());

        if (filterRule != null) {
            // The block rule is set only on the new sink, not on reportData.
            dataSnapshot.setBlockRule(filterRule);
        }

        if (reportSender != null) {
            dispatchReport(blockingReport, isHeavyLoop, dataSnapshot);
        } else {
            enqueueReport(blockingReport, isHeavyLoop, dataSnapshot);
        }
    }

    public final void dispatchReport(boolean blockingReport, boolean isHeavyLoop, AdDataSink dataSnapshot) {
        // The sink handed to the enrich callback, not dataSnapshot, is the one uploaded, after
        // dataSnapshot takes its content. Any exception in the callback is logged and that report
        // is dropped.
        reportSender.enrich(dataSnapshot, configAndSession -> {
            try {
                dataSnapshot.setContent(configAndSession.getContent());
                enqueueReport(blockingReport, isHeavyLoop, configAndSession);
            } catch (Exception e) {
                Logger2.error(e);
            }
        });
    }

    private void enqueueReport(boolean blockingReport, boolean isHeavyLoop, AdDataSink dataSnapshot) throws JSONException {
        ReportUploader request = new ReportUploader(blockingReport, isHeavyLoop, false, dataSnapshot, ReportResponse.class, AdSession::onReportSent);
        if (canSend()) {
            pendingReports.add(request);
        } else {
            AdRequestManager.getInstance().sendAsync(request);
        }
    }

}
