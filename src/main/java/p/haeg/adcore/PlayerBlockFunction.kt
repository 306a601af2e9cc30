/*
 * Lets a watcher call the blocker as a plain function; null player data is passed through
 * unchanged.
 */
package p.haeg.adcore

/** Stops the player found in the given player data, for a block watcher. */
internal class PlayerBlockFunction(private val blocker: PrebidExoPlayerBlocker) : (Any?) -> Unit {
    override fun invoke(playerData: Any?) = blocker.blockPlayer(playerData)
}
