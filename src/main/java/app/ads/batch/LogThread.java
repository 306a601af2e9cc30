/*
 * Runs a named HandlerThread that moves queued events into six in-memory lists. write puts an
 * event on the shared priority queue and posts a drain. The drain runs only on this thread, so
 * each memory is filled from one thread while write may be called from any. Until the looper is
 * ready the handler is null, so writes only queue, and onLooperPrepared then catches up with a
 * first drain.
 */
package app.ads.batch;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.PriorityBlockingQueue;

import app.ads.event.AdEvent;
import app.event.dispatch.EventDispatcher;
import app.event.memory.AdEventMemory;
import app.event.memory.AdV3Memory;
import app.event.memory.BatchMemory;
import app.event.memory.HighAdMemory;
import app.event.memory.MemoryBase;
import app.event.memory.OtherMemory;
import app.event.memory.StatsMemory;
import app.metrics.MetricCounters;
import sdk.ads.core.log.event.base.model.config.LogConfig;

/**
 * Drains the dispatcher's priority queue, head first, into the memory of each event's type:
 * 0 HighAd, 1 AdEvent, 2 Stats, 3 Batch, 4 AdV3, any other Other.
 */
public final class LogThread extends HandlerThread {
    public final PriorityBlockingQueue<AdEvent> queue;
    public volatile boolean active = true;
    public volatile Handler handler;
    public final MemoryBase<AdEvent>[] memories;

    @SuppressWarnings("unchecked")
    public LogThread(PriorityBlockingQueue<AdEvent> queue) {
        super("csj_log");
        this.queue = queue;
        LogConfig config = new LogConfig();
        // The order must follow the type numbers, because memoryFor indexes this array directly
        // and sends every unknown type to the last slot. All six memories share one LogConfig.
        memories = new MemoryBase[] {new HighAdMemory(config), new AdEventMemory(config), new StatsMemory(config),
                new BatchMemory(config), new AdV3Memory(config), new OtherMemory(config)};
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper());
        // Published to the dispatcher so that it can post work to this thread.
        EventDispatcher.instance.handler = handler;
        // Drains events that were written before the handler existed, since those writes could not
        // post a drain.
        drain();
    }

    /**
     * Queues the event and asks for a drain, ahead of other work when now is true.
     */
    public void write(AdEvent event, boolean now) {
        if (event == null) {
            return;
        }
        queue.offer(event);
        EventDispatcher.stats.willSaveCount.incrementAndGet();
        // Read once into a local so that the null check and the post use the same handler.
        Handler current = handler;
        if (current != null) {
            if (now) {
                current.postAtFrontOfQueue(this::drain);
            } else {
                current.post(this::drain);
            }
        }
    }

    public MemoryBase<AdEvent> memoryFor(byte type) {
        // Types 0 to 4 index their own memory, and any other type, such as -1 or 9, falls into the
        // last slot, Other.
        return memories[type >= 0 && type < memories.length - 1 ? type : memories.length - 1];
    }

    private void drain() {
        MetricCounters mc = EventDispatcher.stats;
        AdEvent event;
        // The queue hands out its head by priority order, not by arrival. The loop stops once quit
        // clears active, and any events still queued then stay in the queue.
        while (active && (event = queue.poll()) != null) {
            memoryFor(event.getType()).add(event);
            mc.dispatchEventCount.incrementAndGet();
            // Only the first four memories have their own counter, so AdV3 and Other events are
            // counted by dispatchEventCount alone.
            switch (event.getType()) {
                case 0: mc.highMemoryCounts.incrementAndGet(); break;
                case 1: mc.adEventMemoryCounts.incrementAndGet(); break;
                case 2: mc.statsMemoryCounts.incrementAndGet(); break;
                case 3: mc.batchMemoryCounts.incrementAndGet(); break;
                default: break;
            }
        }
    }

    /**
     * Stops draining and ends the thread once its pending work is done; reason is logged.
     */
    public void quit(int reason) {
        // Cleared first so that a drain already running stops at its next check and drains posted
        // later return at once.
        active = false;
        app.ads.logging.LogUtil.logDebug("LogThread quit: " + reason);
        quitSafely();
    }
}
