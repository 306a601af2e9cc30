/*
 * Base for the ad-unit trackers: it holds one EventSink, and track stamps each event with the
 * current wall-clock milliseconds.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.HashMap;

public abstract class EventTracker {

    public final EventSink eventSink;

    public EventTracker(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public final void track(AdUnitEventType adUnitEventType, HashMap<String, Object> mapData){
        eventSink.logEvent(adUnitEventType, mapData, System.currentTimeMillis());
    }

}
