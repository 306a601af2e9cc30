// Stand-in for PubMatic OpenWrap's native ad renderer (the SDK is not served here): holds what a
// rendered native ad's view handler works with.
package com.pubmatic.sdk.nativead.renderer;

import android.content.Context;

import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.utility.POBUrlHandler;
import com.pubmatic.sdk.nativead.POBNativeAdProvider;
import com.pubmatic.sdk.nativead.POBNativeAdViewListener;
import com.pubmatic.sdk.nativead.POBNativeTrackerHandler;
import com.pubmatic.sdk.nativead.response.POBNativeAdResponse;

public class POBNativeAdRenderer implements POBNativeAdViewListener {
    /** Runs once the ad has stayed attached for its delay. */
    public static final class DelayedTask implements Runnable {
        private final POBNativeAdRenderer renderer;

        public DelayedTask(POBNativeAdRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public void run() {
            POBLog.debug("POBNativeAdRenderer", "Native ad shown for its delay: " + renderer.response);
        }
    }

    public final Context context;
    public final POBNativeAdProvider nativeAdProvider;
    public final POBNativeAdResponse response;
    public final POBNativeTrackerHandler trackerHandler = new POBNativeTrackerHandler();
    public final POBUrlHandler urlHandler;

    public POBNativeAdRenderer(Context context, POBNativeAdProvider nativeAdProvider, POBNativeAdResponse response) {
        this.context = context;
        this.nativeAdProvider = nativeAdProvider;
        this.response = response;
        this.urlHandler = new POBUrlHandler(context);
    }
}
