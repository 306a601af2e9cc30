package app.metrics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Every counter is a public, non-final AtomicLong starting at zero, so any thread can update it
 * without locking. A caller can also replace the field itself, and anyone still holding the old
 * reference then misses later updates.
 */
public final class MetricCounters {
    public AtomicLong sent = new AtomicLong(0);
    public AtomicLong dropped = new AtomicLong(0);
    public AtomicLong retried = new AtomicLong(0);
    public AtomicLong failed = new AtomicLong(0);
    public AtomicLong throttled = new AtomicLong(0);
    public AtomicLong disabled = new AtomicLong(0);
    /**
     * From counter7 onward the name gives only a position. Its meaning comes from whichever
     * callers increment it, so renumbering one changes which count each of those callers updates.
     */
    public AtomicLong counter7 = new AtomicLong(0);
    public AtomicLong counter8 = new AtomicLong(0);
    public AtomicLong counter9 = new AtomicLong(0);
    public AtomicLong counter10 = new AtomicLong(0);
    public AtomicLong counter11 = new AtomicLong(0);
    public AtomicLong counter12 = new AtomicLong(0);
    public AtomicLong counter13 = new AtomicLong(0);
    public AtomicLong counter14 = new AtomicLong(0);
    public AtomicLong counter15 = new AtomicLong(0);
    public AtomicLong counter16 = new AtomicLong(0);
    public AtomicLong counter17 = new AtomicLong(0);
    public AtomicLong counter18 = new AtomicLong(0);
    public AtomicLong counter19 = new AtomicLong(0);
    public AtomicLong counter20 = new AtomicLong(0);
    public AtomicLong counter21 = new AtomicLong(0);
    public AtomicLong counter22 = new AtomicLong(0);
    public AtomicLong counter23 = new AtomicLong(0);
    public AtomicLong counter24 = new AtomicLong(0);
    public AtomicLong counter25 = new AtomicLong(0);
    public AtomicLong counter26 = new AtomicLong(0);
    public AtomicLong counter27 = new AtomicLong(0);
    public AtomicLong counter28 = new AtomicLong(0);
    public AtomicLong counter29 = new AtomicLong(0);
    public AtomicLong counter30 = new AtomicLong(0);
    public AtomicLong counter31 = new AtomicLong(0);
    public AtomicLong counter32 = new AtomicLong(0);
    public AtomicLong counter33 = new AtomicLong(0);
    public AtomicLong counter34 = new AtomicLong(0);
    public AtomicLong counter35 = new AtomicLong(0);
    public AtomicLong counter36 = new AtomicLong(0);
    public AtomicLong counter37 = new AtomicLong(0);
    public AtomicLong counter38 = new AtomicLong(0);
    public AtomicLong counter39 = new AtomicLong(0);
    public AtomicLong counter40 = new AtomicLong(0);
    public AtomicLong counter41 = new AtomicLong(0);
    public AtomicLong counter42 = new AtomicLong(0);
    public AtomicLong counter43 = new AtomicLong(0);
    public AtomicLong counter44 = new AtomicLong(0);
    public AtomicLong counter45 = new AtomicLong(0);
    public AtomicLong counter46 = new AtomicLong(0);
    public AtomicLong counter47 = new AtomicLong(0);
    public AtomicLong counter48 = new AtomicLong(0);
    public AtomicLong counter49 = new AtomicLong(0);
    public AtomicLong counter50 = new AtomicLong(0);
    public AtomicLong counter51 = new AtomicLong(0);
    public AtomicLong counter52 = new AtomicLong(0);
    public AtomicLong counter53 = new AtomicLong(0);
    public AtomicLong counter54 = new AtomicLong(0);
    public AtomicLong counter55 = new AtomicLong(0);
    public AtomicLong counter56 = new AtomicLong(0);
    public AtomicLong counter57 = new AtomicLong(0);
    public AtomicLong counter58 = new AtomicLong(0);
    public AtomicLong counter59 = new AtomicLong(0);
}
