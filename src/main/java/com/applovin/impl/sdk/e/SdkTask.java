/*
 * Base for named SDK work run as a Runnable, with run supplied by subclasses. Every constructor
 * funnels into the four-argument one, which stores sdk.F() as logger and the static o.au() as
 * context, with enabled defaulting to false and details to null. reportException gathers the task
 * name, exception text and details into a map and passes it with TASK_EXCEPTION to sdk.ag().a.
 */
package com.applovin.impl.sdk.e;

import android.content.Context;

import androidx.annotation.Nullable;

import com.applovin.impl.sdk.utils.CollectionUtils;
import com.applovin.impl.sdk.utils.StringUtils;

import java.util.Map;

public abstract class SdkTask implements Runnable {
    public final com.applovin.impl.sdk.o sdk;
    public final String taskName;
    public final com.applovin.impl.sdk.y logger;
    private final Context context;
    @Nullable
    private String details;
    /**
     * Unlike the other fields, this can change after construction through setEnabled.
     */
    private boolean enabled;

    public SdkTask(String taskName, com.applovin.impl.sdk.o sdk) {
        this(taskName, sdk, false, null);
    }

    public void setDetails(@Nullable String details) {
        this.details = details;
    }

    public com.applovin.impl.sdk.o getSdk() {
        return sdk;
    }

    public String getTaskName() {
        return taskName;
    }

    public Context getContext() {
        return context;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SdkTask(String taskName, com.applovin.impl.sdk.o sdk, boolean enabled) {
        this(taskName, sdk, enabled, null);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SdkTask(String taskName, com.applovin.impl.sdk.o sdk, @Nullable String details) {
        this(taskName, sdk, false, details);
    }

    // Reports the exception together with the task name and details as a task exception event.
    public void reportException(Throwable exception) {
        Map<String, String> stats = CollectionUtils.map("source", this.taskName);
        // The map must accept new keys, because these puts add entries to the one
        // CollectionUtils.map returns.
        stats.put("top_main_method", exception.toString());
        // This stores Throwable.toString, the class name plus the message and not a stack trace;
        // for example, new IllegalStateException("x") yields "java.lang.IllegalStateException: x".
        stats.put("details", StringUtils.emptyIfNull(this.details));

        this.sdk.ag().a(com.applovin.impl.sdk.s.a_2.TASK_EXCEPTION, stats);
    }

    public SdkTask(String taskName, com.applovin.impl.sdk.o sdk, boolean enabled, @Nullable String details) {
        this.taskName = taskName;
        this.sdk = sdk;
        // sdk must not be null, since it is dereferenced here.
        this.logger = sdk.F();

        this.context = com.applovin.impl.sdk.o.au();
        this.enabled = enabled;
        this.details = details;
    }
}
