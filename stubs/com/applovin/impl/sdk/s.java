// Stand-in for the AppLovin SDK event reporter (obfuscated "s"; the SDK is not served here):
// keeps the reported events in order instead of sending them to AppLovin.
package com.applovin.impl.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class s {
    public enum a_2 {
        TASK_EXCEPTION
    }

    public static final class Event {
        public final a_2 type;
        public final Map<String, String> details;

        Event(a_2 type, Map<String, String> details) {
            this.type = type;
            this.details = details;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public void a(a_2 type, Map<String, String> details) {
        events.add(new Event(type, details));
    }
}
