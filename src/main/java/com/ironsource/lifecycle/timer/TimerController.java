package com.ironsource.lifecycle.timer;

import android.util.Log;

import com.ironsource.lifecycle.LifecycleListener;
import com.ironsource.lifecycle.TimeKeeper;
import com.ironsource.mediationsdk.SessionDelayStore;

import java.util.Timer;

/**
 * Runs callback once the delay has passed while the app is in the foreground. onBackground cancels
 * the timer, and onForeground schedules a new one with delayStore.getRemainingDelay().
 */
public class TimerController {
    public final SessionDelayStore delayStore;
    public final Runnable callback;

    /** notifies the listener when the application moves between foreground and background */
    public final TimeKeeper timeKeeper;

    /** When this timer will finish counting time we will execute action */
    public Timer timer;

    /** object to use for synchronization purposes. */
    public final Object lock = new Object();

    public final LifecycleListener listener = new LifecycleListener() {
        // if timer was active we cancel it
        @Override
        public final void onForeground() {
            // lifecycle listener onForeground
            delayStore.setResumeTime(System.currentTimeMillis());

            // we start timer and assign the new instance to timer member
            long delay = delayStore.getRemainingDelay();
            // Cancel before replacing so that at most one Timer, and so one pending
            // DelayedStartTask, exists. The lock stops a concurrent start or cancelTimer from
            // interleaving. cancelTimer takes the same lock again, which Java allows.
            synchronized(lock) {
                cancelTimer();
                timer = new Timer();
                timer.schedule(new DelayedStartTask(TimerController.this), delay);
            }
        }

        @Override
        public final void onBackground() {
            // lifecycle listener onBackground
            delayStore.setPauseTime(System.currentTimeMillis());
            // Only the timer is cancelled here; the listener stays registered so the next
            // onForeground can resume counting.
            cancelTimer();
        }
    };

    /**
     * The constructor does not register the listener or schedule anything; start must be called.
     */
    public TimerController(final Runnable callback, final TimeKeeper timeKeeper, final SessionDelayStore delayStore) {
        this.callback = callback;
        this.timeKeeper = timeKeeper;
        this.delayStore = delayStore;
    }

    public final void start(long delay) {
        // Timer.schedule throws IllegalArgumentException for a negative delay, so it is rejected
        // here before the listener or delay is stored. A delay of 0 is accepted and fires as soon
        // as the Timer thread runs.
        if (delay < 0) {
            Log.d("a", "cannot start timer with delay < 0");
            return;
        }

        // start listening
        timeKeeper.addListener(listener);
        // update delay
        delayStore.setDelay(delay);
        // In the background only the pause time is recorded; counting begins when onForeground
        // schedules the timer.
        if (timeKeeper.isInBackground()) {
            delayStore.setPauseTime(System.currentTimeMillis());
        } else {
            // timer will reset any elapsed time and start counting the delay time from the moment start was called
            synchronized (lock) {
                cancelTimer();
                timer = new Timer();
                timer.schedule(new DelayedStartTask(this), delay);
            }
        }
    }

    /**
     * The timer is cancelled first so a pending task cannot run the callback after the delay store
     * is cleared.
     */
    public final void stop() {
        // cancel timer
        cancelTimer();
        // stop listening to lifecycle changes
        timeKeeper.removeListener(listener);
        // delete elapsed session delay time
        delayStore.clear();
    }

    /**
     * Does nothing when no timer exists. A DelayedStartTask that is already running finishes even
     * after cancel.
     */
    public final void cancelTimer() {
        synchronized (lock) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
