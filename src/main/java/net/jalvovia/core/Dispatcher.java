/*
 * Exposes the waiting and running call collections, the cap on concurrent calls and the executor
 * that runs calls.
 */
package net.jalvovia.core;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import net.jalvovia.core.urlconn.RealCall;

/**
 * Keeps the calls waiting and running and the limit on how many may run at once.
 */
public interface Dispatcher {
    Collection<RealCall> readyCalls();

    Collection<RealCall> runningCalls();

    int maxRequests();

    ExecutorService executorService();
}
