/*
 * Holds a media3 analytics event time and a volume so that a ListenerSet can replay them to each
 * listener as onVolumeChanged. It also maps request priority codes to names: 1, 2 and 3 become
 * AUTO, BITMAP and RAW. ImageRequest appends that name to its tag to build cache keys.
 */
package lib.sdk.core.common.image;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class ImageTypeNames implements ListenerSet.Event {

    private final AnalyticsListener.EventTime eventTime;
    private final float audioVolume;


    public ImageTypeNames(AnalyticsListener.EventTime eventTime, float audioVolume) {
        this.eventTime = eventTime;
        this.audioVolume = audioVolume;
    }

    @Override
    public void invoke(Object listener) {
        ((AnalyticsListener) listener).onVolumeChanged(eventTime, audioVolume);
    }

    public static String stringValueOf(int priority) {
        switch (priority) {
            case 1:
                return "AUTO";
            case 2:
                return "BITMAP";
            case 3:
                return "RAW";
            default:
                // Unknown codes return the four-letter text "null", not a null reference.
                return "null";
        }
    }
}
