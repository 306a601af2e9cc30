/*
 * Backs Dispatcher with two ConcurrentLinkedQueue collections that are handed out live, so callers
 * add and remove calls on these very queues, and with a fixed maxRequests of 64.
 */
package net.jalvovia.core.urlconn;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jalvovia.core.Dispatcher;

/**
 * Calls made by newCall wait in calls until they execute; at most 64 run at once.
 */
public final class UrlConnectionDispatcher implements Dispatcher {
    public final Collection<RealCall> calls = new ConcurrentLinkedQueue<>();
    public final Collection<RealCall> running = new ConcurrentLinkedQueue<>();
    private ExecutorService executor;

    @Override
    public Collection<RealCall> readyCalls() {
        return calls;
    }

    @Override
    public Collection<RealCall> runningCalls() {
        return running;
    }

    @Override
    public int maxRequests() {
        return 64;
    }

    /**
     * Synchronized so that concurrent first callers share one lazily made cached pool. That pool
     * has no thread cap, so it does not itself hold running calls to maxRequests.
     */
    @Override
    public synchronized ExecutorService executorService() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
