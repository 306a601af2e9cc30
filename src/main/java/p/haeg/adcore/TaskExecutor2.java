/*
 * Runs callable tasks on a fixed thread pool, the main looper, or a scheduled executor, and hands
 * each result to an optional callback. The callback is called through a handler post, either on
 * the main looper or on the looper of the thread that built this instance, as chosen by the
 * DispatchTarget. Failures are logged and/or reported and turned into a null result, so callbacks
 * still fire after an error.
 */
package p.haeg.adcore;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor2 {

    public final ThreadPoolExecutor threadPool;
    public final ScheduledExecutorService scheduledExecutor;
    public final MainThreadHandler mainHandler = new MainThreadHandler(Looper.getMainLooper());
    /**
     * Bound to the looper of whichever thread runs the constructor, not to a pool thread, so
     * BACKGROUND delivery lands there.
     */
    public final MainThreadHandler backgroundHandler = new MainThreadHandler(Looper.myLooper());

    public TaskExecutor2() {
        // Defaults are 10 core threads, up to 20 in total, a 1 second keep-alive and 10 scheduled
        // threads.
        this(10, 20, true, 10);
    }

    public TaskExecutor2(int coreCount, int maxCount, boolean some, int scheCoreCount) {
        // Because the LinkedBlockingQueue is unbounded, work beyond coreCount busy threads waits
        // in the queue instead of starting extra threads up to maxCount. The flag picks a
        // keep-alive of 1 or 0 seconds.
        this.threadPool = new ThreadPoolExecutor(coreCount, maxCount, some ? 1 : 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        this.scheduledExecutor = Executors.newScheduledThreadPool(scheCoreCount);
    }


    public <R> void runOnThreadPool(@NonNull CallableTask<R> task, @Nullable ResultCallback<R> callback, DispatchTarget dt) {
        threadPool.execute(() -> {
            R result;
            try {
                // An Exception thrown by the task is rethrown by executeSync and caught here. An
                // OutOfMemoryError is swallowed there and returns null, so that case is logged but
                // not reported.
                result = executeSync(task, null); // יבצע task.release()
            } catch (Exception | OutOfMemoryError error) {
                result = null;
                ErrorReporter.report(error, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
            }
            postResult(callback, result, dt);
        });
    }

    public <R> void runOnMainHandler(@NonNull CallableTask<R> task, @Nullable ResultCallback<R> callback, DispatchTarget dt) {
        mainHandler.post(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception | OutOfMemoryError e) {
                Logger2.log(e);
                ErrorReporter.report(e, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
            } finally {
                // Release runs in finally, so it happens once whether call succeeds or throws, and
                // always before the result is posted.
                task.release();
            }
            postResult(callback, result, dt);
        });
    }


    /**
     * Runs the task on the calling thread. If the callback is given, it is also called
     * synchronously, so an Exception thrown by it is logged and rethrown just like a task failure.
     */
    public static <R> R executeSync(@NonNull CallableTask<R> task, @Nullable ResultCallback<R> callback) throws Exception {
        try {
            R result = task.call();
            if (callback != null) callback.onResult(result);
            return result;
        } catch (Exception e) {
            Logger2.log(e);
            throw e;

        } catch (OutOfMemoryError e) {
            Logger2.log(e);
            return null;
        } finally {
            task.release();
        }

    }

    public <R> void scheduleRepeating(
            @NonNull CallableTask<R> task,
            @Nullable ResultCallback<R> callback,
            long delay,
            @NonNull TimeUnit unit,
            boolean repeat, DispatchTarget dt
    ) {

        try {
            // If scheduling throws, for example after the executor has shut down, the error is
            // caught below and the repeating chain stops.
            scheduledExecutor.schedule(() -> {
                R result;
                try {
                    result = task.call();
                } catch (Exception | OutOfMemoryError e) {
                    result = null;
                    ErrorReporter.report(e, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
                    Logger2.log(e);
                }
                postResult(callback, result, dt);

                if (repeat) {
                    // Each run schedules the next one after it finishes, so the gap is measured
                    // from the end of the previous run. Later runs deliver to the same dt as the
                    // first call. No future is returned, so the chain cannot be cancelled from
                    // here.
                    scheduleRepeating(task, callback, delay, unit, true, dt);
                }
            }, delay, unit);
        } catch (Exception e) {
            Logger2.log(e);
            ErrorReporter.report(e, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
        }
    }

    public <R> ScheduledFuture<?> scheduleDelayed(
            @NonNull CallableTask<R> task,
            @Nullable ResultCallback<R> callback,
            long delay,
            @NonNull TimeUnit unit, DispatchTarget dt
    ) {
        // The returned future lets the caller cancel the run before it starts. Unlike the
        // repeating path, an OutOfMemoryError here is only logged.
        return scheduledExecutor.schedule(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                ErrorReporter.report(e, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
                Logger2.log(e);
            } catch (OutOfMemoryError e) {
                Logger2.log(e);
            }
            postResult(callback, result, dt);
        }, delay, unit);
    }

    public static void deliverResult(ResultCallback callback, Object result) {
        //noinspection unchecked
        callback.onResult(result);
    }

    public final <R> void postResult(@Nullable ResultCallback<R> callback, R result, DispatchTarget dt) {
        // With no callback there is nothing to post.
        if (callback == null) return;
        // Delivery always goes through a handler post, even when the caller is already on the
        // target thread. The result therefore arrives on a later message and never inside this
        // call.
        switch (dt) {
            case MAIN:
                mainHandler.post(() -> deliverToCallback(callback, result));
                break;
            case BACKGROUND:
                backgroundHandler.post(() -> deliverResult(callback, result));
                break;
        }
    }

    /**
     * Same body as deliverResult. The raw types let the lambdas pass a result without an unchecked
     * cast at the call site.
     */
    public static void deliverToCallback(ResultCallback callback, Object result) {
        //noinspection unchecked
        callback.onResult(result);
    }

    public void postToMain(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayedToMain(@NonNull Runnable runnable, long delayMillis) {
        // The delay is in milliseconds.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
