/*
 * Keeps only the application context of whatever context it is given, so an Activity passed in is
 * not held, and a volatile start state readable from any thread.
 */
package ad.core.sdk.runtime;

import android.content.Context;

/**
 * The SDK's application context and its start state (1 = ready).
 */
public final class AdManager {
    private final Context context;
    private volatile int state;

    public AdManager(Context context, int state) {
        this.context = context.getApplicationContext();
        this.state = state;
    }

    public Context getContext() {
        return context;
    }

    public int getState() {
        return state;
    }
}
