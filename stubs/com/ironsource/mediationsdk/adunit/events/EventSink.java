// Stand-in for ironSource's event sink (the SDK is not served here): where the trackers of this
// package hand each event.
package com.ironsource.mediationsdk.adunit.events;

import java.util.HashMap;

public interface EventSink {
    void logEvent(AdUnitEventType type, HashMap<String, Object> data, long timeMs);
}
