/*
 * Calls blockFunction with player data once that data and a non-empty array of block reasons have
 * both arrived through the event bus. Construction subscribes two callbacks and starts zipping two
 * StateFlows in the player's coroutine scope; the callbacks feed the flows through setPlayerData
 * and setBlockedReasons. stopCollecting cancels the job and unsubscribes both callbacks.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.zip

class PlayerBlockWatcher(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {

    private val listeners = mutableListOf<EventBusParams<*>>()
    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockedReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)
    private var scope: Job? = null

    init {
        registerListeners()
        startCollecting()
    }

    fun startCollecting() {
        // Pairs each player data emission with a block reasons emission
        scope = playerDataFlow.zip(blockedReasonsFlow) { playerData, blockedReason ->
            if (blockedReason?.isNotEmpty() == true) {
                blockFunction(playerData)
            }
            blockedReason
        }.launchIn(playerParams.coroutineScope)
    }

    fun stopCollecting() {
        scope?.cancel()
        scope = null
        eventBus.unsubscribe(listeners)
        listeners.clear()
    }

    fun registerListeners() {
        listeners.add(EventBusParams(AdEvent.ON_AD_PLAYER_DATA_READY, PlayerDataReadyCallback(this)))
        listeners.add(EventBusParams(AdEvent.ON_AD_BLOCKED, AdBlockedCallback(this)))
        eventBus.subscribe(listeners)
    }

    fun setBlockedReasons(blockedReasons: Array<AdBlockReason>) {
        blockedReasonsFlow.value = blockedReasons
    }

    fun setPlayerData(playerData: Any?) {
        playerDataFlow.value = playerData
    }

}
