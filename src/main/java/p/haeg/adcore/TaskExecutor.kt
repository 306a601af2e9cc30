/*
 * Holds one TaskExecutor2 inside a lazily made, process-wide singleton. execute sends
 * CallableTasks to its background dispatch, post and postDelayed run plain runnables on its pool
 * and scheduler, and schedule returns a future the caller can cancel or wait on.
 */
package p.haeg.adcore

import java.util.concurrent.Callable
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** The SDK's one executor: background tasks, delayed runnables and the TaskExecutor2 beneath. */
class TaskExecutor private constructor() {
    private val executor = TaskExecutor2()

    fun getExecutor(): TaskExecutor2 = executor

    fun execute(task: CallableTask<*>?) {
        // A null task is dropped without error.
        executor.runOnThreadPool(task ?: return, null, DispatchTarget.BACKGROUND)
    }

    /** Runs the runnable on a pool thread. */
    fun post(runnable: Runnable) {
        executor.threadPool.execute(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        executor.scheduledExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * The task is wrapped as a Callable so that the future carries what call() returns.
     */
    fun schedule(task: CallableTask<*>, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
        executor.scheduledExecutor.schedule(Callable { task.call() }, delay, unit)

    companion object {
        // by lazy is synchronized by default, so concurrent first calls still build a single
        // instance.
        private val shared by lazy { TaskExecutor() }

        @JvmStatic
        fun getInstance(): TaskExecutor = shared
    }
}
