/*
 * Checks the creative URLs loaded into an ad WebView against block rules and tells a listener what
 * to block or report. URLs come in either as a plain set (blockUrls) or as a JSON array of objects
 * with "url" and an optional "type" (blockUrlsJson), and both paths end in processUrls.
 * processedUrls remembers every URL already taken in, so a URL seen in an earlier call is skipped.
 * blockedUrls remembers the URLs a rule acted on. When a blocking rule matches, reporting waits
 * for the listener's dispatchBlocked to run a task; that task calls notifyResults, which is the
 * only place state becomes BLOCKED.
 */
package p.haeg.adcore;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUrlBlocker {
    public AdStateResult state;
    public AdBlockRules blockHandler;
    /**
     * URLs matched by any of the three handled actions; a later entry with one of these URLs
     * counts as blocked without being evaluated again.
     */
    public final ResultValue<String> blockedUrls = new ResultValue<>();
    /**
     * Every URL processUrls has accepted; checked before evaluation, so a URL repeated across
     * calls is dropped.
     */
    public ResultValue<String> processedUrls = new ResultValue<>();
    public AdUrlListener callback;

    public AdUrlBlocker(@Nullable AdBlockRules blockHandler, @NonNull AdUrlListener callback) {
        // A null rules object is replaced by a default one, so evaluation always has rules until
        // release sets it to null.
        this.blockHandler = blockHandler == null ? new AdBlockRules() : blockHandler;
        this.callback = callback;
        state = AdStateResult.UNKNOWN;
    }

    public AdStateResult getState() {
        return state;
    }

    /**
     * Resets per-ad data and the rules object for reuse, but keeps the listener and the rules
     * instance.
     */
    public void clearState() {
        blockedUrls.clear();
        processedUrls.clear();
        blockHandler.reset();
        state = AdStateResult.UNKNOWN;
    }

    /**
     * Unlike clearState, this also drops the listener and rules. Afterwards processUrls returns
     * false as soon as it reaches a URL not already in blockedUrls.
     */
    public void release() {
        callback = null;
        blockedUrls.clear();
        processedUrls.clear();
        if (blockHandler != null) {
            blockHandler.release();
            blockHandler = null;
        }
        state = AdStateResult.UNKNOWN;
    }

    public boolean blockUrls(@NonNull WeakReference<WebView> target, @NonNull Set<String> urls) {
        // With no live WebView or no URLs there is nothing to check; false means nothing was
        // blocked.
        if (target == null || target.get() == null || urls == null || urls.isEmpty()) {
            return false;
        } else {
            // Works on a copy, so the caller's set is not changed. For example, urls {a, b} with a
            // already processed leaves {b}, which is wrapped as {"url":"b"}.
            Set<String> differences = new HashSet<>(urls);
            differences.removeAll(processedUrls.getAll());
            if (differences.isEmpty()) {
                return false;
            } else {
                try {
                    JSONArray arr = new JSONArray();
                    for (String s : differences) {
                        JSONObject obj = new JSONObject();
                        obj.put("url", s);
                        arr.put(obj);
                    }
                    // These objects carry no "type", so the autoplay callback never fires for URLs
                    // passed this way.
                    return processUrls(target, arr);
                } catch (JSONException ignored) {

                }
            }
        }
        return false;
    }

    public void blockUrlsJson(@NonNull WeakReference<WebView> target, @NonNull String json) {
        // Text starting with "null" is treated as no result. Text that fails to parse as a JSON
        // array is dropped silently.
        if (target == null || json.startsWith("null")) {
            return;
        }
        try {
            JSONArray res = new JSONArray(json);
            processUrls(target, res);
        } catch (JSONException ignored) {

        }
    }

    public boolean processUrls(@NonNull WeakReference<WebView> target, @NonNull JSONArray urls) {
        if (target == null || target.get() == null || urls.length() < 1) {
            return false;
        } else {
            boolean isBlocked = false;
            try {
                Set<String> urlSet = new HashSet<>();
                JSONArray urlJsonSet = new JSONArray();
                // First pass: keeps whole entries whose URL is new, so their "type" survives for
                // the rule lookup.
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.getJSONObject(i).optString("url");
                    if (!processedUrls.contains(url)) {
                        urlSet.add(url);
                        urlJsonSet.put(urls.getJSONObject(i));
                    }
                }
                if (urlSet.isEmpty()) {
                    return false;
                } else {
                    // URLs are marked processed before evaluation, so a later call will not
                    // re-evaluate them even if this pass ends early.
                    processedUrls.addAll(urlSet);
                }

                String creativeUrl;
                String type;
                Set<AdBlockReason> blockingReasons = new HashSet<>();
                Set<AdBlockReason> reportingReasons = new HashSet<>();
                JSONObject temp;
                List<BlockRule> blockingRulesHandlers = new ArrayList<>();
                List<BlockRule> reportingRulesHandlers = new ArrayList<>();
                boolean primaryFound = false;
                for (int i = 0; i < urlJsonSet.length(); i++) {
                    temp = urlJsonSet.getJSONObject(i);
                    creativeUrl = temp.optString("url");
                    type = temp.optString("type");

                    // A URL already acted on adds to the result, but adds no new rule or callback.
                    if (blockedUrls.contains(creativeUrl)) {
                        isBlocked = true;
                        continue;
                    }
                    // Returning here discards any rules and reasons already gathered in this call.
                    if (blockHandler == null) {
                        return false;
                    } else {
                        // An absent type is passed as null here, while the autoplay check below
                        // sees an empty string. Actions other than the three cases leave the URL
                        // out of blockedUrls.
                        BlockRule rule = blockHandler.evaluate(creativeUrl, temp.optString("type", null));

                        switch (rule.getAction()) {
                            case BLOCK_AND_SEND:
                                blockedUrls.add(creativeUrl);
                                blockingRulesHandlers.add(rule);
                                blockingReasons.add(rule.getReason());
                                isBlocked = true;
                                break;
                            case REPORT_AND_SEND:
                                blockedUrls.add(creativeUrl);
                                reportingReasons.add(rule.getReason());
                                reportingRulesHandlers.add(rule);
                                break;
                            case BLOCK_ONLY:
                                blockedUrls.add(creativeUrl);
                                primaryFound = true;
                                isBlocked = true;
                                break;
                        }

                        // Fires for every evaluated autoplay URL, whatever action its rule chose.
                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("autoplay") && callback != null) {
                            callback.onAutoplay(creativeUrl);
                        }
                    }
                }
                if (callback == null) {
                    return isBlocked;
                }
                // If any BLOCK_AND_SEND matched, all reporting is deferred to the task the
                // listener runs. Otherwise reports go out at once and state is left unchanged.
                if (!blockingRulesHandlers.isEmpty()) {
                    callback.dispatchBlocked(target, blockingRulesHandlers, new TaskRunnable(() -> {
                        notifyResults(reportingRulesHandlers, target, blockingReasons, reportingReasons);
                    }));
                } else {
                    if (!reportingRulesHandlers.isEmpty()) {
                        callback.sendReports(target, reportingRulesHandlers, false, false);
                    }
                    // BLOCK_ONLY matches notify the listener without any report.
                    if (primaryFound) {
                        callback.onBlockOnly(target);
                    }
                    if (!reportingReasons.isEmpty()) {
                        // In this branch blockingReasons is always empty, so only reporting
                        // reasons are carried.
                        callback.sendBlockedReports(target, blockingReasons, reportingReasons);
                    }
                }
                return isBlocked;
            } catch (JSONException e) {
                // A malformed entry is logged, and whatever result was reached so far is returned.
                Logger2.logException(e);
            }
            return isBlocked;
        }
    }

    /**
     * Runs later, from dispatchBlocked's task. It checks the listener again because release may
     * have cleared it in the meantime.
     */
    private void notifyResults(List<BlockRule> rulesHandlers, WeakReference<WebView> target, Set<AdBlockReason> blockingReasons, Set<AdBlockReason> reportingReasons) {
        if (callback == null) {
            return;
        }
        if (!rulesHandlers.isEmpty()) {
            callback.sendReports(target, rulesHandlers, false, false);
        }
        if (!blockingReasons.isEmpty()) {
            state = AdStateResult.BLOCKED;
            callback.onUrlsBlocked(target, blockingReasons);
        }
        if (!reportingReasons.isEmpty()) {
            callback.sendBlockedReports(target, blockingReasons, reportingReasons);
        }
    }
}
