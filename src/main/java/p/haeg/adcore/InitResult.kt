/*
 * The start-up handler reports FAILURE_AND_STOP when reading the saved config fails.
 */
package p.haeg.adcore

/** The outcome of one cycle of the config services. */
enum class InitResult {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP
}
