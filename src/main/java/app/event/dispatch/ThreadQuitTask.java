/*
 * Task that, when run, calls quit(2) on the stored LogThread, doing nothing if none was given.
 */
package app.event.dispatch;

import app.ads.batch.LogThread;

import sdk.ads.core.log.event.base.task.TaskRunnable;

public final class ThreadQuitTask extends TaskRunnable {
    public final LogThread thread;

    public ThreadQuitTask(LogThread thr) {
        thread = thr;
    }

    @Override
    public void run() {
        if(thread != null) {
            thread.quit(2);
        }
    }
}
