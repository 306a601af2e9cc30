/*
 * Robolectric checks that the app's string resources resolve through R and that
 * MediaServiceMediaId converts to and from media-session id strings.
 */
package radio.serbia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void appResourceLoadsThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Radio Serbia", context.getString(R.string.app_name));
    }

    @Test
    public void mediaIdsRoundTrip() {
        // Episode 7 of podcast 3 gives "PodcastEpisode:7/Podcast:3", and parsing that string back
        // gives an equal id.
        MediaServiceMediaId episode = new MediaServiceMediaId.PodcastEpisodeId(7, 3);
        assertEquals("PodcastEpisode:7/Podcast:3", episode.toMediaSessionId());
        assertEquals(episode, MediaServiceMediaId.fromMediaId(episode.toMediaSessionId()));
        assertEquals(new MediaServiceMediaId.RadioId(42), MediaServiceMediaId.fromMediaId("Radio:42"));
        // A number that doesn't parse ("x") gives null, as does an unknown prefix ("Station").
        assertNull(MediaServiceMediaId.fromMediaId("Radio:x"));
        assertNull(MediaServiceMediaId.fromMediaId("Station:1"));
    }
}
