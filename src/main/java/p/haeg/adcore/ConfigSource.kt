/*
 * Bridges a raw JSON config into the lifecycle: the SDK config sees rawConfig as its json, and the
 * update delay becomes the retry delay and so the interval.
 */
package p.haeg.adcore

import org.json.JSONObject

/** A config kept as one raw JSON object, fetched again after its update delay. */
internal interface ConfigSource : ConfigLifecycle, SdkConfigSource {
    var rawConfig: JSONObject
    val updateDelay: Long

    /**
     * This is a getter, so assigning a new rawConfig changes json at once.
     */
    override val json: JSONObject get() = rawConfig

    override fun getRetryDelay(): Long = updateDelay

    fun onUpdateFinished()
}
