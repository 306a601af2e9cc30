/*
 * Builds an Error that describes an ANR from thread dumps. Each captured thread becomes a
 * ThreadSnapshot, whose inner ThreadStackTrace is a Throwable carrying that thread's frames. The
 * snapshots are chained through their causes, so printing the Error shows every thread in turn.
 * The Error itself carries no frames, only a message with the timeout plus the chain.
 */
package p.haeg.adcore;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class ErrorWrapper extends Error {
    private static final long serialVersionUID = 1L;
    public final long anrTimeoutMs;

    public ErrorWrapper(
            ThreadSnapshot.ThreadStackTrace threadStackTrace,
            long anrTimeoutMs
    ) {
        super("Application Not Responding for at least " + anrTimeoutMs + " ms.", threadStackTrace);
        this.anrTimeoutMs = anrTimeoutMs;
    }

    /**
     * Empty frames keep the capturing code's own stack out of the report, so only the chained
     * causes carry frames.
     */
    @Override
    public @NonNull Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /**
     * Captures only the main thread, giving a chain of one link.
     */
    public static @NonNull ErrorWrapper captureMainThreadAnr(long anrTimeoutMs) {
        Thread t = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTrace = t.getStackTrace();
        ThreadSnapshot snapshot = new ThreadSnapshot(describeThread(t), stackTrace);
        ThreadSnapshot.ThreadStackTrace threadStackTrace = snapshot.new ThreadStackTrace(null);
        return new ErrorWrapper(threadStackTrace,anrTimeoutMs);
    }

    public static @NonNull ErrorWrapper captureAnr(
            long anrTimeoutMs,
            @Nullable String allThreadsFilter,
            boolean includeThreadsWithEmptyStackTrace
    ) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        // Orders the main thread above all others, and other threads by name in descending order.
        // Two distinct threads with the same name compare equal, so the map keeps only one of
        // them.
        TreeMap<Thread, StackTraceElement[]> threadMap = new TreeMap<>(
                (o1, o2) -> {
                    if (o1 == o2) {
                        return 0;
                    } else if (o1 == mainThread) {
                        return 1;
                    } else if (o2 == mainThread) {
                        return -1;
                    } else {
                        return o2.getName().compareTo(o1.getName());
                    }
                }
        );
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The main thread is always kept. Other threads are kept only when their name starts
            // with the filter (if one is given) and they have at least one frame, unless
            // includeThreadsWithEmptyStackTrace is set.
            if (e.getKey() == mainThread ||
                    ((allThreadsFilter == null || e.getKey().getName().startsWith(allThreadsFilter)) &&
                            (includeThreadsWithEmptyStackTrace || e.getValue().length > 0))) {
                threadMap.put(e.getKey(), e.getValue());
            }
        }
        // Puts the main thread into the chain even when getAllStackTraces did not return it.
        if (!threadMap.containsKey(mainThread)) {
            threadMap.put(mainThread, mainThread.getStackTrace());
        }
        ThreadSnapshot.ThreadStackTrace snapshot = null;
        // Each new link takes the previous one as its cause, so the last one built is outermost.
        // For threads "a", "b" and main, the map yields "b", "a", main, and the chain reads main,
        // then "a", then "b". Because the main thread is always present, snapshot is non-null
        // after the loop.
        for (Map.Entry<Thread, StackTraceElement[]> e : threadMap.entrySet()) {
            snapshot = new ThreadSnapshot(describeThread(e.getKey()), e.getValue()).new ThreadStackTrace(snapshot);
        }

        return new ErrorWrapper(snapshot, anrTimeoutMs);
    }

    public static String describeThread(Thread thread) {
        // Produces text such as "main (state = RUNNABLE)".
        return thread.getName() + " (state = " + thread.getState() + ")";
    }

    public static class ThreadSnapshot implements Serializable {

        public final String threadName;

        public final StackTraceElement[] stackTrace;

        public ThreadSnapshot(String threadName, StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        /**
         * Its message is the thread description and its cause is the previous link.
         */
        public class ThreadStackTrace extends Throwable {

            public ThreadStackTrace(ThreadStackTrace prev) {
                super(ThreadSnapshot.this.threadName, prev);
            }

            /**
             * Throwable's constructor calls this, so each link reports the captured thread's
             * frames rather than those of the thread building the report.
             */
            @Override
            public @NonNull Throwable fillInStackTrace() {
                setStackTrace(ThreadSnapshot.this.stackTrace);
                return this;
            }
        }
    }
}
