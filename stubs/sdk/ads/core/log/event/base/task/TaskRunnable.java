// Stand-in for the Pangle SDK's log-event base (sdk.ads.core.*, not in the tree): a task for its
// executors.
package sdk.ads.core.log.event.base.task;

public abstract class TaskRunnable implements Runnable {
}
