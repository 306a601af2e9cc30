/*
 * Pairs a result-returning call, which may throw, with a release hook.
 */
package p.haeg.adcore;

/** A unit of work run by TaskExecutor2; release() frees it once it has run. */
public interface CallableTask<R> {
    R call() throws Exception;

    void release();
}
