/*
 * Reports adapter initialization start and end through the inherited track, with a new map on each
 * call.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.HashMap;

public final class InitEventTracker extends EventTracker {

    public InitEventTracker(EventSink eventSink) {
        super(eventSink);
    }

    public final void reportInitStarted(String adapter, String initSdkVersion) {
        HashMap<String, Object> details = new HashMap<>();
        // Adapter and version are joined with a pipe: adapter "A" with version "7" gives "A|7". A
        // null on either side becomes the text "null".
        details.put("ext1", adapter + "|" + initSdkVersion);
        track(AdUnitEventType.INIT_STARTED, details);
    }

    public final void reportInitEnded(long duration) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        track(AdUnitEventType.INIT_ENDED, details);
    }
}
