/*
 * Creates threads named "tt_img_" plus a counter starting at 1, all in one thread group owned by
 * this factory. The atomic counter keeps names unique under concurrent creation. Threads are
 * forced to be non-daemon even when the creating thread is a daemon.
 */
package lib.sdk.core.common.image.support;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCounter = new AtomicInteger(1);
    public final ThreadGroup threadGroup = new ThreadGroup("tt_img_default");

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread result = new Thread(this.threadGroup, runnable, "tt_img_" + this.threadCounter.getAndIncrement());
        if (result.isDaemon()) {
            result.setDaemon(false);
        }

        return result;
    }
}
