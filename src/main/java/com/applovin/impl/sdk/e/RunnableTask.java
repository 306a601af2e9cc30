/*
 * Wraps a plain Runnable as an SdkTask, prefixing its name with "TaskRunnable:" and calling the
 * Runnable directly from run.
 */
package com.applovin.impl.sdk.e;

public class RunnableTask extends SdkTask {
    private final Runnable runnable;

    public RunnableTask(com.applovin.impl.sdk.o sdk, String str, Runnable runnable) {
        // Defaults enabled to false.
        this(sdk, false, str, runnable);
    }

    public RunnableTask(com.applovin.impl.sdk.o sdk, boolean enabled, String str, Runnable runnable) {
        super("TaskRunnable:" + str, sdk, enabled);

        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
