/*
 * Lets a plain Runnable be queued where a CallableTask is expected; call always returns null.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;

/** A Runnable run as a CallableTask with no result. */
public class AdTask implements CallableTask<Object> {
    @NonNull
    private final Runnable runnable;

    public AdTask(@NonNull Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Object call() {
        runnable.run();
        return null;
    }

    /**
     * Nothing is freed here; the Runnable stays held.
     */
    @Override
    public void release() {
    }
}
