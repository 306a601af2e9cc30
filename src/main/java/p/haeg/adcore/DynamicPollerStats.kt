/*
 * Keeps a sliding window of recent polling durations, capped at the registry's history size, and
 * averages it, returning the caller's default when empty.
 */
package p.haeg.adcore

data class DynamicPollerStats(
   val polling_durations: MutableList<Long> = mutableListOf()
) {
    fun addPollingDuration(duration: Long) {
        polling_durations.add(duration)
        if (polling_durations.size > AdNetworkRegistry.getInstance().getPollingHistorySize()) {
            polling_durations.removeFirst()
        }
    }

    fun getAveragePollingDuration(default: Long): Long =
        if (polling_durations.isNotEmpty()) {
            polling_durations.average().toLong()
        } else {
            default
        }
}
