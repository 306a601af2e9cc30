/*
 * Base for SDK work that returns a Boolean from call, which subclasses supply. It stores the task
 * name, the sdk object, the value of sdk.F() and the context from the static o.au(). The finished
 * flag is an AtomicBoolean so different threads can set and read it.
 */
package com.applovin.impl.sdk.e;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SdkCallableTask implements Callable<Boolean> {
    public final com.applovin.impl.sdk.y logger;
    public final com.applovin.impl.sdk.o sdk;
    public final String name;
    public final AtomicBoolean finished;
    private final Context context;

    public SdkCallableTask(String taskName, com.applovin.impl.sdk.o sdk) {
        this.finished = new AtomicBoolean();

        this.name = taskName;
        this.sdk = sdk;
        // sdk must not be null, since it is dereferenced here.
        this.logger = sdk.F();

        this.context = com.applovin.impl.sdk.o.au();
    }

    public Context getContext() {
        return context;
    }

    public void setFinished(boolean value) {
        finished.set(value);
    }
}
