/*
 * Presents the identifier supplied by OpenUDID_manager as a Future. The constructor registers this
 * object with OpenUDID_manager.sync. When the manager calls openUDIDInitialized, the value goes
 * into a one-slot blocking queue and the state becomes DONE, which releases any thread waiting in
 * get.
 */
package com.garlano.mytuner.dataprovider.helpers.openudid;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OpenUDIDFuture implements Future<String>, OpenUDID_manager.OpenUDIDListener  {
    public enum State {WAITING, DONE, CANCELLED}

    /**
     * One slot is enough to hand a single value from the callback thread to a reader.
     */
    private final BlockingQueue<String> openUDIDValue = new ArrayBlockingQueue<>(1);
    /**
     * The field is volatile so that a change made on the callback thread is seen by threads
     * calling isDone or isCancelled.
     */
    private volatile State state = State.WAITING;

    public OpenUDIDFuture(Context context) {
        OpenUDID_manager.sync(context, this);
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) {
        state = State.CANCELLED;
        return true;
    }

    @Override public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    @Override public boolean isDone() {
        return state == State.DONE;
    }

    @Override public void openUDIDInitialized(String udid) {
        try {
            openUDIDValue.put(udid);
            // DONE is set only after the value is in the queue.
            state = State.DONE;
        } catch (InterruptedException ignored) {}
    }

    @Override public String get() throws InterruptedException, ExecutionException {
        // take waits until a value is present and removes it from the queue.
        return openUDIDValue.take();
    }

    @Override public String get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // poll returns null when time runs out. For example, get(2, SECONDS) with no callback
        // within two seconds throws TimeoutException.
        String udid = openUDIDValue.poll(timeout, unit);
        if (udid != null) return udid;
        else throw new TimeoutException();
    }
}
