// Stand-in for PubMatic OpenWrap's native ad response (the SDK is not served here): assets, link,
// privacy URL and the trackers of a native ad.
package com.pubmatic.sdk.nativead.response;

import com.pubmatic.sdk.openwrap.core.nativead.POBNativeEventTrackingMethod;

import java.util.ArrayList;
import java.util.List;

public class POBNativeAdResponse {
    public static final class EventTracker {
        /** The event it tracks; 1 is the impression. */
        public final int event;
        public final POBNativeEventTrackingMethod method;
        public final String url;

        public EventTracker(int event, POBNativeEventTrackingMethod method, String url) {
            this.event = event;
            this.method = method;
            this.url = url;
        }
    }

    public final List<POBNativeAdResponseAsset> assets = new ArrayList<>();
    public final List<EventTracker> eventTrackers = new ArrayList<>();
    public List<String> impressionTrackers;
    public String javaScriptTracker;
    public POBNativeAdLinkResponse link;
    public String privacyUrl;

    public POBNativeAdResponseAsset getAsset(int assetId) {
        for (POBNativeAdResponseAsset asset : assets) {
            if (asset.assetId == assetId) {
                return asset;
            }
        }
        return null;
    }

    public ArrayList<EventTracker> getEventTrackers$enumunboxing$(int event, POBNativeEventTrackingMethod method) {
        ArrayList<EventTracker> trackers = new ArrayList<>();
        for (EventTracker tracker : eventTrackers) {
            if (tracker.event == event && tracker.method == method) {
                trackers.add(tracker);
            }
        }
        return trackers;
    }
}
