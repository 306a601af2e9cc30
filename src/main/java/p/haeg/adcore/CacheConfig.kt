/*
 * Groups a cache file name, its config request and two preference keys.
 */
package p.haeg.adcore

class CacheConfig(
    val filename: String,
    val configEndPoint : BaseRequest<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey : String
)
