/*
 * Checks that TimerController counts down only while an activity is in the foreground, as
 * TimeKeeper tracks from the application's lifecycle callbacks. It also checks that the controller
 * records the delay still left in SessionDelayStore. The latch is the timer's callback, so
 * awaiting it tells whether the timer fired within a window.
 */
package com.ironsource.lifecycle.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ironsource.lifecycle.TimeKeeper;
import com.ironsource.mediationsdk.SessionDelayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerControllerTest {
    private final CountDownLatch fired = new CountDownLatch(1);
    private final TimeKeeper timeKeeper = new TimeKeeper();
    private final SessionDelayStore delayStore = new SessionDelayStore();
    private final TimerController controller = new TimerController(fired::countDown, timeKeeper, delayStore);

    @Before
    public void registerTimeKeeper() {
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(timeKeeper);
    }

    @Test
    public void countsOnlyWhileInForeground() throws Exception {
        controller.start(50);
        // With no activity resumed, a 50 ms timer has still not fired after 200 ms.
        assertFalse(fired.await(200, TimeUnit.MILLISECONDS));

        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(fired.await(2, TimeUnit.SECONDS));
        // Firing leaves zero delay remaining in the store.
        assertEquals(0, delayStore.getRemainingDelay());
    }

    @Test
    public void backgroundPausesAndForegroundResumes() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        controller.start(1000);
        // Stopping the activity sends the app to the background. The 1000 ms countdown halts with
        // time left in the store, and starting the activity again resumes it.
        activity.pause().stop();
        assertFalse(fired.await(500, TimeUnit.MILLISECONDS));
        assertTrue(delayStore.getRemainingDelay() > 0);

        activity.start();
        assertTrue(fired.await(3, TimeUnit.SECONDS));
    }

    @Test
    public void stopCancelsTheCallback() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        controller.start(500);
        // Calling stop before expiry means the callback never runs, checked over 800 ms, which is
        // past the 500 ms delay.
        controller.stop();

        assertFalse(fired.await(800, TimeUnit.MILLISECONDS));
    }
}
