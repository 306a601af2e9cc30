/*
 * Gives each event tracker a recording sink and checks the event it forwards: its type, its time
 * and which keys its data map holds. last() reads the newest recorded entry.
 */
package com.ironsource.mediationsdk.adunit.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EventTrackersTest {
    private final EventRecorder sink = new EventRecorder();

    private EventRecorder.Event last() {
        return sink.events.get(sink.events.size() - 1);
    }

    @Test
    public void rewardKeepsCallerTimestampAndLabels() {
        AdEventTracker tracker = new AdEventTracker(sink);
        // The 1234 passed here must become the event time, and no duration or dynamicUserId key
        // may be added to the data.
        tracker.reportAdRewarded("home", "coins", 5, 1234L, "t1", 0, Collections.singletonMap("rewardName", "gems"), "");
        tracker.reportAdOpened("home");

        EventRecorder.Event reward = sink.events.get(0);
        assertEquals(AdUnitEventType.AD_REWARDED, reward.type);
        assertEquals(1234L, reward.timeMs);
        assertEquals("gems", reward.data.get("rewardName"));
        assertFalse(reward.data.containsKey("duration"));
        assertFalse(reward.data.containsKey("dynamicUserId"));
        assertEquals(AdUnitEventType.AD_OPENED, last().type);
        // Events reported without a caller time take the current clock, which is far past 1234 ms.
        assertTrue(last().timeMs > 1234L);
    }

    @Test
    public void auctionFailureLeavesOutEmptyReason() {
        new AuctionEventTracker(sink).reportAuctionFailed(30L, 7, "");

        assertEquals(AdUnitEventType.AUCTION_FAILED, last().type);
        assertEquals(30L, last().data.get("duration"));
        assertEquals(7, last().data.get("errorCode"));
        // An empty reason string is left out of the data entirely.
        assertFalse(last().data.containsKey("reason"));
    }

    @Test
    public void initStartJoinsAdapterAndVersion() {
        new InitEventTracker(sink).reportInitStarted("X", "7");

        assertEquals(AdUnitEventType.INIT_STARTED, last().type);
        // The adapter name and version are joined with a pipe, so X and 7 give X|7 under ext1.
        assertEquals("X|7", last().data.get("ext1"));
    }

    @Test
    public void tokenSuccessLetsAdapterInfoReplaceDuration() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("duration", 1L);
        info.put("provider", "p");
        new TokenEventTracker(sink).reportInstanceCollectTokenSuccess(info, 99L);

        assertEquals(AdUnitEventType.INSTANCE_COLLECT_TOKEN_SUCCESS, last().type);
        // Keys from the info map win over the tracker's own, so the 99 ms passed in gives way to
        // the map's duration of 1.
        assertEquals(1L, last().data.get("duration"));
        assertEquals("p", last().data.get("provider"));
    }

    @Test
    public void troubleshootKeepsNullReason() {
        new TroubleshootEventTracker(sink).reportProviderSettingsMissing(null);

        assertEquals(AdUnitEventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, last().type);
        assertTrue(last().data.containsKey("reason"));
        // A null reason, unlike the empty one in the auction case, is kept as a key mapped to
        // null.
        assertNull(last().data.get("reason"));
    }
}
