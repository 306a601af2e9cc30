/*
 * A single-method callback, so Java callers can pass it as a lambda.
 */
package p.haeg.adcore;

/** Told the object that a reflection search found (null when none). */
public interface ReflectionCallback {
    void onResult(Object result);
}
