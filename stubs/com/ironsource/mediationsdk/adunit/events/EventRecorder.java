// Stand-in for ironSource's event reporting service (the SDK is not served here): an EventSink
// that keeps every event it is handed, in order, instead of sending it to ironSource's servers.
package com.ironsource.mediationsdk.adunit.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EventRecorder implements EventSink {
    public static final class Event {
        public final AdUnitEventType type;
        public final HashMap<String, Object> data;
        public final long timeMs;

        Event(AdUnitEventType type, HashMap<String, Object> data, long timeMs) {
            this.type = type;
            this.data = data;
            this.timeMs = timeMs;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void logEvent(AdUnitEventType type, HashMap<String, Object> data, long timeMs) {
        events.add(new Event(type, data, timeMs));
    }
}
