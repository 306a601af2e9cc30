/*
 * Wraps one stats report as a task: run passes the stored dispatcher, k value and index straight
 * to reportStats, where the index is sent as sdk_event_index.
 */
package app.event.dispatch;

import sdk.ads.core.log.event.base.task.TaskRunnable;

import com.bytedance.sdk.openadsdk.d.p.k;

public final class SendTask extends TaskRunnable {
    public final EventDispatcher controller;
    public final k config;
    public final long sdkAllIndex;

    public SendTask(EventDispatcher controller, k config, long sdkAllIndex) {
        this.controller = controller;
        this.config = config;
        this.sdkAllIndex = sdkAllIndex;
    }

    @Override
    public void run() {
        controller.reportStats(config, sdkAllIndex);
    }
}
