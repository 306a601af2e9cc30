/*
 * Offers two delivery choices for a task's result, the main thread or a background one.
 */
package p.haeg.adcore;

/** The thread a task's result is delivered on. */
public enum DispatchTarget {
    MAIN,
    BACKGROUND
}
