/*
 * Caches one BlockRule per URL under its own lock, so a verdict is reused until reset or release,
 * even after the remote block list changes. The reason is BLOCKED_DOMAIN for every action other
 * than NONE.
 */
package p.haeg.adcore

import android.net.Uri
import com.appharbr.sdk.engine.AdBlockReason
import org.json.JSONException
import org.json.JSONObject

/**
 * Judges an ad's URLs against the block list of the SDK config ("domains": domain to action, 1 block
 * and send, 2 report and send, 3 block only). A URL matches its host or any parent domain of it.
 */
class AdBlockRules {
    private val verdicts = HashMap<String, BlockRule>()

    fun evaluate(url: String, type: String?): BlockRule = synchronized(verdicts) {
        verdicts.getOrPut(url) {
            val action = domainsOf(url).firstNotNullOfOrNull { domain ->
                when (RemoteConfig.blockListConfig.domains.optInt(domain)) {
                    1 -> BlockAction.BLOCK_AND_SEND
                    2 -> BlockAction.REPORT_AND_SEND
                    3 -> BlockAction.BLOCK_ONLY
                    else -> null
                }
            } ?: BlockAction.NONE
            BlockRule(url, if (action == BlockAction.NONE) null else AdBlockReason.BLOCKED_DOMAIN, action)
        }
    }

    /**
     * The rules a native ad's fields match: every web address or domain named in a string value is
     * judged as above, under its field's name.
     */
    @Throws(JSONException::class)
    fun evaluate(adData: JSONObject?): MutableSet<BlockRule> {
        val matched = LinkedHashSet<BlockRule>()
        adData?.keys()?.forEach { key ->
            (adData.get(key) as? String)?.split(Regex("\\s+"))?.filter { '.' in it }?.forEach { word ->
                val rule = evaluate(if ("://" in word) word else "https://$word", key)
                if (rule.getAction() != BlockAction.NONE) matched.add(rule)
            }
        }
        return matched
    }

    private fun domainsOf(url: String): List<String> {
        val host = runCatching { Uri.parse(url).host }.getOrNull()?.lowercase() ?: return emptyList()
        val labels = host.split('.')
        // Drops one leading label at a time but never reaches the last label alone:
        // ads.cdn.example.com yields ads.cdn.example.com, cdn.example.com and example.com, checked
        // in that order. A one-label host or an unparsable URL yields nothing, hence NONE.
        return (0 until labels.size - 1).map { labels.drop(it).joinToString(".") }
    }

    fun reset() = synchronized(verdicts) { verdicts.clear() }

    fun release() = reset()
}
