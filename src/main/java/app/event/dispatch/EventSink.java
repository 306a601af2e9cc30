/*
 * Declares an empty interface with no methods.
 */
package app.event.dispatch;

public interface EventSink {
}
