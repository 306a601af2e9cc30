/*
 * Adapts the watcher's setPlayerData to a function type; the player data here is never null.
 */
package p.haeg.adcore

/** Hands the ad's player data, when the ad has it ready, to the block watcher. */
class PlayerDataReadyCallback(private val watcher: PlayerBlockWatcher) : (Any) -> Unit {
    override fun invoke(playerData: Any) = watcher.setPlayerData(playerData)
}
