/*
 * Collects everything one report or event needs and turns it into the posted JSON. Callers fill it
 * through setters and then call buildBody or createReportBody, which both go through
 * toRequestBody. The copy constructors are shallow: strings and enums are shared without harm, but
 * the JSON objects are the same instances in both sinks. prepareStats strips the page content from
 * an instance in place.
 */
package p.haeg.adcore;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of one report or event: which session, key and impression it belongs to, its level,
 * title and description, the ad's ids, page and content, and the device it comes from.
 * buildBody() gives the JSON that is posted.
 */
public class AdDataSink {
    /**
     * Empty when built through the boolean constructor or from a null source; toRequestBody then
     * sends the SDK's current session id instead.
     */
    @NonNull
    private final String sessionId;
    /**
     * Decides whether buildBody adds os, osv, dev and app; only the boolean constructor turns it
     * off.
     */
    private boolean includeDeviceInfo = true;
    /**
     * Sent as imp in every body; no method here sets it back to false once markAsImpression ran.
     */
    private boolean impression;
    @Nullable
    private String messageTitle;
    @Nullable
    private String messageDesc;
    @Nullable
    private LogLevel logLevel;
    /**
     * Public, so it can be set directly as well as through setSdk. It is sent as sdk only with ad
     * info, and getAdNetworkSdk reads it as NONE while it is null.
     */
    @Nullable
    public AdSdk sdk;
    @Nullable
    private AdFormat adFormat;
    @Nullable
    private AdSdk mediationSdk;
    @Nullable
    private String adUnitId;
    @Nullable
    private String sdkVersion;
    @Nullable
    private String publisherInfo;
    @Nullable
    private String html;
    @Nullable
    private String tag;
    @Nullable
    private JSONObject content;
    /**
     * Random for each new sink but copied by the copy constructors, so a copy reports the same
     * iuuid as its source.
     */
    @NonNull
    private UUID impressionUuid = UUID.randomUUID();
    @Nullable
    private String creativeId;
    @Nullable
    private AdFormatType adFormatType;
    @Nullable
    private AdFormat requestedAdFormat;
    @Nullable
    private String placementId;
    @Nullable
    private String url;
    @Nullable
    private String lastTag;
    @Nullable
    private String eventUrl;
    @Nullable
    private String videoUrl;
    /**
     * Sent as cr; must be a finite number, see the catch in toRequestBody.
     */
    @Nullable
    private Double cr;
    @Nullable
    private JSONObject performanceTiming;
    @Nullable
    private JSONObject webViewData;
    /**
     * When set, adds action, burl and reason to the body.
     */
    @Nullable
    private BlockRule blockRule;
    @Nullable
    private String userConsumedData;
    @Nullable
    private Object enrichedData;
    /**
     * Never written into the body. The two-argument copy constructor takes it as an argument
     * instead of copying the source's value.
     */
    @Nullable
    private Object adType;
    @Nullable
    private String mediationId;
    /**
     * Once true, every later body carries paused; nothing here clears it.
     */
    private boolean paused;

    public AdDataSink(@NonNull String sessionId, @Nullable Object adType) {
        this.sessionId = sessionId;
        this.adType = adType;
    }

    /**
     * The session id is empty here, so bodies from this sink carry the SDK's session id at build
     * time.
     */
    public AdDataSink(boolean includeDeviceInfo) {
        this("", null);
        this.includeDeviceInfo = includeDeviceInfo;
    }

    /** A copy to send on its own, so that what is set on it leaves the shared data as it is. */
    public AdDataSink(@Nullable AdDataSink other, @Nullable Object adType) {
        this(other != null ? other.sessionId : "", adType);
        // A null source gives an empty session id, default fields and a fresh impression id.
        if (other == null) return;
        includeDeviceInfo = other.includeDeviceInfo;
        impression = other.impression;
        messageTitle = other.messageTitle;
        messageDesc = other.messageDesc;
        logLevel = other.logLevel;
        sdk = other.sdk;
        adFormat = other.adFormat;
        mediationSdk = other.mediationSdk;
        adUnitId = other.adUnitId;
        sdkVersion = other.sdkVersion;
        publisherInfo = other.publisherInfo;
        html = other.html;
        tag = other.tag;
        // The same JSONObject: a put into it through one sink shows in the other, while setContent
        // only replaces this sink's reference.
        content = other.content;
        impressionUuid = other.impressionUuid;
        creativeId = other.creativeId;
        adFormatType = other.adFormatType;
        requestedAdFormat = other.requestedAdFormat;
        placementId = other.placementId;
        url = other.url;
        lastTag = other.lastTag;
        eventUrl = other.eventUrl;
        videoUrl = other.videoUrl;
        cr = other.cr;
        performanceTiming = other.performanceTiming;
        webViewData = other.webViewData;
        blockRule = other.blockRule;
        userConsumedData = other.userConsumedData;
        enrichedData = other.enrichedData;
        mediationId = other.mediationId;
        paused = other.paused;
    }

    public AdDataSink(@Nullable AdDataSink other) {
        // Keeps the source's adType; a null source gives a null adType and an empty session id.
        this(other, other != null ? other.adType : null);
    }

    @NonNull
    public String getSessionId() {
        return sessionId;
    }

    /** The ad's JSON content, which the enrichers read. */
    @Nullable
    public JSONObject getData() {
        // The same object getContent returns.
        return content;
    }

    /** The network's SDK; NONE when not known. */
    @NonNull
    public AdSdk getAdNetworkSdk() {
        return sdk != null ? sdk : AdSdk.NONE;
    }

    public void setSdk(@Nullable AdSdk sdk) {
        this.sdk = sdk;
    }

    public void setMessageTitle(@Nullable String title) {
        messageTitle = title;
    }

    public void setMessageDesc(@Nullable String desc) {
        messageDesc = desc;
    }

    public void setLogLevel(@NonNull LogLevel level) {
        logLevel = level;
    }

    public void markAsImpression() {
        impression = true;
    }

    /** Stats carry the page's timing, not its content. */
    public void prepareStats() {
        // Nulls these for good on this instance; performanceTiming, the ids and the urls stay, so
        // the stats body still carries them.
        html = null;
        tag = null;
        lastTag = null;
        content = null;
        webViewData = null;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public AdSdk getMediationSdk() {
        return mediationSdk;
    }

    public void setMediationSdk(AdSdk mediationSdk) {
        this.mediationSdk = mediationSdk;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPublisherInfo() {
        return publisherInfo;
    }

    public void setPublisherInfo(String publisherInfo) {
        this.publisherInfo = publisherInfo;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public UUID getImpressionUuid() {
        return impressionUuid;
    }

    public void setImpressionUuid(UUID impressionUuid) {
        // A new uuid makes this body's iuuid differ from the copies made before.
        this.impressionUuid = impressionUuid;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public AdFormatType getAdFormatType() {
        return adFormatType;
    }

    public void setAdFormatType(AdFormatType adFormatType) {
        this.adFormatType = adFormatType;
    }

    public AdFormat getRequestedAdFormat() {
        return requestedAdFormat;
    }

    public void setRequestedAdFormat(AdFormat requestedAdFormat) {
        this.requestedAdFormat = requestedAdFormat;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLastTag() {
        return lastTag;
    }

    public void setLastTag(String lastTag) {
        this.lastTag = lastTag;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Double getCr() {
        return cr;
    }

    public void setCr(Double cr) {
        this.cr = cr;
    }

    public JSONObject getPerformanceTiming() {
        return performanceTiming;
    }

    public void setPerformanceTiming(JSONObject performanceTiming) {
        this.performanceTiming = performanceTiming;
    }

    public JSONObject getWebViewData() {
        return webViewData;
    }

    public void setWebViewData(JSONObject webViewData) {
        this.webViewData = webViewData;
    }

    public BlockRule getBlockRule() {
        return blockRule;
    }

    public void setBlockRule(BlockRule blockRule) {
        this.blockRule = blockRule;
    }

    public String getUserConsumedData() {
        return userConsumedData;
    }

    public void setUserConsumedData(String userConsumedData) {
        this.userConsumedData = userConsumedData;
    }

    public Object getEnrichedData() {
        return enrichedData;
    }

    public void setEnrichedData(Object enrichedData) {
        this.enrichedData = enrichedData;
    }

    public void setMediationId(@Nullable String mediationId) {
        this.mediationId = mediationId;
    }

    /** The publisher paused the ad; later reports tell so. */
    public void pause() {
        paused = true;
    }

    @Nullable
    public Object getAdType() {
        return adType;
    }

    /**
     * Copies made later with the one-argument constructor inherit the new value.
     */
    public void setAdType(Object adType) {
        this.adType = adType;
    }

    @NonNull
    public JSONObject buildBody() {
        // Always includes the ad and session parts; the device part follows includeDeviceInfo.
        return toRequestBody(true, includeDeviceInfo, true);
    }

    @NonNull
    public JSONObject createReportBody(long time) {
        try {
            // rts is the caller's time, beside ts, which is the moment the body is built.
            return buildBody().put("rts", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The posted JSON: the message, then the ad's, the device's and the session's parts as asked. */
    @NonNull
    public JSONObject toRequestBody(boolean includeAdInfo, boolean includeDeviceInfo, boolean includeSessionInfo) {
        JSONObject body = new JSONObject();
        try {
            String key;
            try {
                // A failure to read the key gives an empty key instead of aborting the whole body.
                key = SdkSettings.INSTANCE.getApiKey();
            } catch (RuntimeException e) {
                key = "";
            }
            // ts is taken when the body is built, and sdkv is fixed here.
            body.put("key", key).put("ts", System.currentTimeMillis()).put("sdkv", "2.14.0");
            if (logLevel != null) body.put("lvl", logLevel.name());
            // putOpt skips null values, so an unset title or desc leaves no key at all.
            body.putOpt("title", messageTitle).putOpt("desc", messageDesc);
            // Only with ad info are sdk, adf, med, uid, anv and pub added; the ids come from each
            // enum's getId.
            if (includeAdInfo) {
                if (sdk != null) body.put("sdk", sdk.getId());
                if (adFormat != null) body.put("adf", adFormat.getId());
                if (mediationSdk != null) body.put("med", mediationSdk.getId());
                body.putOpt("uid", adUnitId).putOpt("anv", sdkVersion).putOpt("pub", publisherInfo);
            }
            // What the ad's session found goes with every post that has it.
            body.putOpt("cid", creativeId).putOpt("adft", adFormatType != null ? adFormatType.name() : null)
                .putOpt("radf", requestedAdFormat != null ? requestedAdFormat.getId() : null)
                .putOpt("pid", placementId).putOpt("url", url).putOpt("tag", tag).putOpt("ltag", lastTag)
                .putOpt("html", html).putOpt("cr", cr).putOpt("pt", performanceTiming).putOpt("wvd", webViewData)
                .putOpt("eurl", eventUrl).putOpt("vurl", videoUrl).putOpt("ucd", userConsumedData)
                .putOpt("content", content).putOpt("mid", mediationId);
            // The key is absent, not false, when the ad is not paused.
            if (paused) body.put("paused", true);
            if (blockRule != null) {
                // reason is left out when the rule gives none.
                body.put("action", blockRule.getAction().name()).put("burl", blockRule.getUrl())
                        .putOpt("reason", blockRule.getReason() != null ? blockRule.getReason().getId() : null);
            }
            // Always present, stats bodies included.
            body.put("iuuid", impressionUuid.toString()).put("imp", impression);
            if (includeDeviceInfo) {
                // app is empty when AppHarbr.getContext() is null.
                body.put("os", "android").put("osv", Build.VERSION.SDK_INT).put("dev", Build.MODEL)
                        .put("app", AppHarbr.getContext() != null ? AppHarbr.getContext().getPackageName() : "");
            }
            // An empty session id falls back to the SDK's session id, read at build time.
            if (includeSessionInfo) body.put("sid", sessionId.isEmpty() ? SdkSettings.INSTANCE.getSessionId() : sessionId);
        } catch (JSONException e) {
            // A NaN or infinite cr makes org.json's put throw JSONException; it surfaces as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        return body;
    }
}
