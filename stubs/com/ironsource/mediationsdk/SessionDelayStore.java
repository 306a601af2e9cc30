// Stand-in for ironSource's session delay store (the SDK is not served here): the part of a delay
// still to run, counted only between resume (or setDelay) and pause.
package com.ironsource.mediationsdk;

public final class SessionDelayStore {
    private long remaining;
    private long resumedAt;
    private boolean counting;

    public synchronized void setDelay(long delay) {
        remaining = delay;
        resumedAt = System.currentTimeMillis();
        counting = true;
    }

    public synchronized void setPauseTime(long time) {
        if (counting) {
            remaining = Math.max(0, remaining - (time - resumedAt));
            counting = false;
        }
    }

    public synchronized void setResumeTime(long time) {
        resumedAt = time;
        counting = true;
    }

    public synchronized long getRemainingDelay() {
        return remaining;
    }

    public synchronized void clear() {
        remaining = 0;
        counting = false;
    }
}
