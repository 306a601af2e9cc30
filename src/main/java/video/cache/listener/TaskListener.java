/*
 * Declares the callbacks a cache task reports through: start, error with a reason, and finish,
 * each with an integer code.
 */
package video.cache.listener;

import video.cache.task.CacheTask;

public interface TaskListener {
    interface Callback {
        void onStart(CacheTask task, int code);

        void onError(CacheTask task, int code, String reason);

        void onFinish(CacheTask task,int code);
    }
}
