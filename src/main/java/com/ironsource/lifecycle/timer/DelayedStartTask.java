package com.ironsource.lifecycle.timer;

import java.util.TimerTask;

/**
 * {@link TimerTask} scheduled by {@link TimerController}. When the delay has passed it stops listening
 * to lifecycle changes, clears the stored delay and runs the controller's callback.
 */
public final class DelayedStartTask extends TimerTask {
    /**
     * The controller whose listener, delay store and callback this task reads when it fires.
     */
    public TimerController owner;

    public DelayedStartTask(TimerController owner) {
        this.owner = owner;
    }

    /**
     * Runs on the Timer's own background thread, not on the thread that called start or
     * onForeground.
     */
    @Override
    public final void run() {
        // stop listening to lifecycle changes
        owner.timeKeeper.removeListener(owner.listener);
        // delete elapsed session delay time
        owner.delayStore.clear();
        // invoke the callback
        owner.callback.run();
    }
}
