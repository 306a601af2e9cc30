/*
 * Serves three separate roles. A static helper appends text and logs the whole builder. As a
 * media3 ListenerSet event, invoke delivers onTimelineChanged with the stored event time and
 * value. As a Firebase ComponentFactory, create hands the container to a TransportRegistrar
 * method.
 */
package p.haeg.adcore;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.datatransport.TransportRegistrar;

public final class LogAppender implements ListenerSet.Event, ComponentFactory {
    private AnalyticsListener.EventTime eventTime;
    private int value;
    public static void appendAndLog(StringBuilder sb, String str, boolean z) {
        sb.append(str);
        // Logs everything in the builder, not just the new text, and the builder keeps the
        // appended part.
        Logger2.log(sb.toString(), z);
    }

    /**
     * Casts to AnalyticsListener. With the no-argument constructor, the event time is null and the
     * value is 0.
     */
    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onTimelineChanged(eventTime, value);
    }

    public LogAppender() {
    }

    public LogAppender(AnalyticsListener.EventTime eventTime, int value) {
        this.eventTime = eventTime;
        this.value = value;
    }

    @Override
    public Object create(ComponentContainer restrictedComponentContainer) {
        // Returns whatever the TransportRegistrar method builds from the container.
        return TransportRegistrar.$r8$lambda$cPZPPfWZLxVwhtSgzJNU9TpSidE(restrictedComponentContainer);
    }
}
