/*
 * Passes every value ReflectionUtils.search visits, with md as its depth limit, to the json helper
 * and returns what the latest visit set. json accepts a JSONObject or a String that parses as one,
 * and keeps it only when it has every key, so an empty keys array accepts any object. With me set,
 * the helper looks at the visited value's child pair named me.
 */
package p.haeg.adcore

import org.json.JSONObject

/**
 * The JSON object (or JSON text) in [obj] or below it, at most [md] steps deep, that holds all
 * [keys]; with [me] given, only a value kept under that field or map key counts.
 */
fun getAHJsonObject(obj: Any?, me: String?, keys: Array<String>, md: Int): JSONObject? {
    obj ?: return null
    fun json(value: Any?): JSONObject? = when (value) {
        is JSONObject -> value
        is String -> runCatching { JSONObject(value) }.getOrNull()
        else -> null
    }?.takeIf { found -> keys.all { found.has(it) } }
    var found: JSONObject? = null
    ReflectionUtils.search(obj, md) { value ->
        found = if (me.isNullOrEmpty()) json(value) else json(ReflectionUtils.children(value).firstOrNull { it.first == me }?.second)
        found != null
    }
    return found
}
