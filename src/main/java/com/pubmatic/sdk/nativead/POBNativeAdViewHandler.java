/*
 * Handles the attach and click events of a native ad view by acting on the renderer behind the
 * listener. The owner sets adView and adViewListener, and no event does anything until both are
 * set. The listener is always cast to POBNativeAdRenderer, so any other implementation throws
 * ClassCastException. On the first attach it fires impression trackers and reports the impression:
 * image URLs go through the tracker sender, and JavaScript trackers run in a hidden WebView. On a
 * click it picks a link by the clicked view's tag, sends click trackers, opens the URL and reports
 * the click.
 */
package com.pubmatic.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.utility.POBUrlHandler;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.common.view.POBWebView;
import com.pubmatic.sdk.nativead.renderer.POBNativeAdRenderer;
import com.pubmatic.sdk.nativead.response.POBNativeAdLinkResponse;
import com.pubmatic.sdk.nativead.response.POBNativeAdResponse;
import com.pubmatic.sdk.nativead.response.POBNativeAdResponseAsset;
import com.pubmatic.sdk.openwrap.core.nativead.POBNativeEventTrackingMethod;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class POBNativeAdViewHandler implements View.OnClickListener {
    /**
     * Set on the first handled attach so impression tracking fires at most once. Nothing here
     * resets it, so reusing the handler for another ad needs it cleared by the caller.
     */
    public boolean attachHandled = false;

    @Nullable
    public View adView = null;

    @Nullable
    public POBNativeAdViewListener adViewListener = null;

    public final void onAdViewAttachedToWindow() {
        POBNativeAdViewListener viewListener;
        // Returns without setting the flag when no listener is set, so an attach after the
        // listener is assigned still counts.
        if (this.attachHandled || (viewListener = this.adViewListener) == null) {
            return;
        }
        // The flag is set before adView is checked, so an attach with a null view uses up the
        // single impression.
        this.attachHandled = true;
        if (this.adView != null) {
            POBNativeAdRenderer renderer = (POBNativeAdRenderer) viewListener;
            // Queues the renderer's DelayedTask on the main looper 1000 ms after attach, whether
            // or not a response exists.
            new Handler(Looper.getMainLooper()).postDelayed(new POBNativeAdRenderer.DelayedTask(renderer), 1000L);
            POBNativeAdResponse response = renderer.response;
            if (response != null) {
                POBNativeTrackerHandler trackerHandler = renderer.trackerHandler;
                Context context = renderer.context;
                // Event trackers are split by method: JAVASCRIPT ones go to the WebView, and IMAGE
                // ones are merged with the plain impression trackers.
                ArrayList jsEventTrackers = renderer.response.getEventTrackers$enumunboxing$(1, POBNativeEventTrackingMethod.JAVASCRIPT);
                ArrayList imageEventTrackers = renderer.response.getEventTrackers$enumunboxing$(1, POBNativeEventTrackingMethod.IMAGE);
                ArrayList arrayList = new ArrayList();
                List<String> list = response.impressionTrackers;
                if (!POBUtils.isListNullOrEmpty(list)) {
                    arrayList.addAll(list);
                }
                arrayList.addAll(POBNativeTrackerHandler.extractUrls(imageEventTrackers));
                // Sends one batch made of the impression tracker list followed by URLs extracted
                // from IMAGE event trackers. The batch is sent even when both are empty.
                trackerHandler.sender.sendTrackers(arrayList);
                ArrayList arrayList2 = new ArrayList();
                String str = response.javaScriptTracker;
                if (!POBUtils.isNullOrEmpty(str)) {
                    arrayList2.add(str);
                }
                arrayList2.addAll(POBNativeTrackerHandler.extractUrls(jsEventTrackers));
                // With no JavaScript trackers, the else branch only logs an error; with any, they
                // all run in one new WebView.
                if (!arrayList2.isEmpty()) {
                    POBWebView webView = POBWebView.createInstance(context);
                    if (webView != null) {
                        webView.setWebViewClient(new POBNativeTrackerHandler.TrackerWebViewClient(webView));
                        StringBuilder sb = new StringBuilder();
                        Iterator it = arrayList2.iterator();
                        while (it.hasNext()) {
                            String str2 = (String) it.next();
                            // URLs are loaded as external scripts, anything else is inlined as markup
                            if (str2.startsWith("http")) {
                                str2 = String.format("<script src=\"%s\"></script>", str2);
                            }
                            sb.append(str2);
                        }
                        // All snippets go into a single head element, so a two-entry list yields
                        // one page with two scripts.
                        String html = String.format("<!DOCTYPE HTML><html><head>%s</head></html>", sb);
                        POBLog.debug("PMTrackerHandler", "Executing js tracker script: " + html);
                        webView.getSettings().setJavaScriptEnabled(true);
                        // JavaScript is enabled just before the load so the inlined and external
                        // scripts run. The page has a null base URL.
                        webView.loadDataWithBaseURL(null, html, "text/html", StandardCharsets.UTF_8.name(), null);
                    }
                } else {
                    POBLog.error("POBNativeTrackerHandler", "Failed to execute tracker url: " + arrayList2);
                }
            }
            // The impression callback fires once per handled attach, whether or not a response or
            // any trackers existed.
            POBNativeAdProvider nativeAdProvider = renderer.nativeAdProvider;
            if (nativeAdProvider != null) {
                POBNativeAdListener nativeAdListener = nativeAdProvider.nativeAdListener;
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdImpression(nativeAdProvider);
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's tag. An Integer is an asset id, and the String privacy_icon
     * opens the privacy URL. Any other String does nothing. No tag, or a tag of another type,
     * falls through to the ad-level link.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(@NonNull View view) {
        if (this.adViewListener == null || this.adView == null) {
            return;
        }
        if (view.getTag() instanceof Integer) {
            int intValue = ((Integer) view.getTag()).intValue();
            POBNativeAdRenderer renderer = (POBNativeAdRenderer) this.adViewListener;
            POBNativeAdResponse response = renderer.response;
            if (response != null) {
                // The asset is looked up by the tag's integer id. A missing asset, or one without
                // its own link, falls back to the ad-level link.
                POBNativeAdResponseAsset asset = response.getAsset(intValue);
                POBNativeAdLinkResponse defaultLink = renderer.response.link;
                POBNativeAdLinkResponse assetLink;
                if (asset != null && (assetLink = asset.assetLink) != null) {
                    ArrayList arrayList = new ArrayList();
                    List<String> list = arrayList;
                    // When the asset link has its own click trackers, they are sent together with
                    // those ad-level trackers that contain clicktrack.pubmatic.com. For example,
                    // asset trackers [a] and ad-level [b, c], where only c contains that host,
                    // send [a, c].
                    if (!POBUtils.isListNullOrEmpty(assetLink.clickTrackers)) {
                        arrayList.addAll(assetLink.clickTrackers);
                        if (defaultLink != null) {
                            // Of the ad-level click trackers, only PubMatic's own are added to the asset's
                            List<String> list3 = defaultLink.clickTrackers;
                            ArrayList arrayList2 = new ArrayList();
                            if (list3 != null && !list3.isEmpty()) {
                                for (String str2 : list3) {
                                    if (str2 != null && str2.contains("clicktrack.pubmatic.com")) {
                                        arrayList2.add(str2);
                                    }
                                }
                            }
                            arrayList.addAll(arrayList2);
                        }
                    } else if (defaultLink != null) {
                        // Without asset trackers, the ad-level list is sent as is, possibly null.
                        // With no ad-level link either, the empty list is sent.
                        list = defaultLink.clickTrackers;
                    }
                    renderer.trackerHandler.sender.sendTrackers(list);
                    POBUrlHandler urlHandler = renderer.urlHandler;
                    if (urlHandler != null) {
                        // The URL opened is always the asset's own, even when its trackers came
                        // from the ad level.
                        urlHandler.open(assetLink.url, assetLink.fallbackUrl);
                    }
                } else if (defaultLink != null) {
                    String url = defaultLink.url;
                    String fallbackUrl = defaultLink.fallbackUrl;
                    List<String> clickTrackers = defaultLink.clickTrackers;
                    renderer.trackerHandler.sender.sendTrackers(clickTrackers);
                    POBUrlHandler urlHandler2 = renderer.urlHandler;
                    if (urlHandler2 != null) {
                        urlHandler2.open(url, fallbackUrl);
                    }
                }
            }
            // The clicked callback carries the asset id as a string. It fires even when the
            // response is null.
            POBNativeAdProvider nativeAdProvider = renderer.nativeAdProvider;
            if (nativeAdProvider != null) {
                POBNativeAdListener nativeAdListener = nativeAdProvider.nativeAdListener;
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdClicked(nativeAdProvider, String.valueOf(intValue));
                    return;
                }
                return;
            }
            return;
        }
        if (view.getTag() instanceof String) {
            String str3 = (String) view.getTag();
            POBNativeAdRenderer renderer2 = (POBNativeAdRenderer) this.adViewListener;
            // A String tag other than privacy_icon returns with no tracking and no callback.
            if (str3.equals("privacy_icon")) {
                POBNativeAdResponse response2 = renderer2.response;
                if (response2 != null) {
                    POBNativeAdLinkResponse link2 = response2.link;
                    List<String> list4 = link2 != null ? link2.clickTrackers : null;
                    String str4 = response2.privacyUrl;
                    // The privacy click sends the ad-level click trackers and opens privacyUrl
                    // with no fallback. Its callback fires only when a response exists.
                    renderer2.trackerHandler.sender.sendTrackers(list4);
                    POBUrlHandler urlHandler3 = renderer2.urlHandler;
                    if (urlHandler3 != null) {
                        urlHandler3.open(str4, null);
                    }
                    POBNativeAdProvider nativeAdProvider2 = renderer2.nativeAdProvider;
                    if (nativeAdProvider2 != null) {
                        POBNativeAdListener nativeAdListener2 = nativeAdProvider2.nativeAdListener;
                        if (nativeAdListener2 != null) {
                            nativeAdListener2.onNativeAdClicked(nativeAdProvider2);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // A view tagged with neither an Integer nor a String is treated as a click on the whole
        // ad.
        POBNativeAdRenderer renderer3 = (POBNativeAdRenderer) this.adViewListener;
        POBNativeAdResponse response3 = renderer3.response;
        if (response3 != null) {
            POBNativeAdLinkResponse link3 = response3.link;
            if (link3 != null) {
                String url = link3.url;
                String str = link3.fallbackUrl;
                List<String> list5 = link3.clickTrackers;
                renderer3.trackerHandler.sender.sendTrackers(list5);
                POBUrlHandler urlHandler4 = renderer3.urlHandler;
                if (urlHandler4 != null) {
                    urlHandler4.open(url, str);
                }
            }
        }
        // Unlike the privacy path, this callback fires even when the response or its link is null.
        POBNativeAdProvider nativeAdProvider3 = renderer3.nativeAdProvider;
        if (nativeAdProvider3 != null) {
            POBNativeAdListener nativeAdListener3 = nativeAdProvider3.nativeAdListener;
            if (nativeAdListener3 != null) {
                nativeAdListener3.onNativeAdClicked(nativeAdProvider3);
            }
        }
    }
}
