/*
 * Classifies a request's outcome: success, a plain failure, or a failure that also calls for
 * stopping.
 */
package p.haeg.adcore

enum class FetchResult {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP
}
