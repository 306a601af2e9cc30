/*
 * A single-method callback that receives each cycle's InitResult, which may be null.
 */
package p.haeg.adcore

/** Told the outcome of each cycle of the config services. */
interface WebViewHandler {
    fun onInitResult(initResult: InitResult?)
}
