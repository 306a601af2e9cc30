package p.haeg.adcore

import com.appharbr.sdk.engine.AdBlockReason

/** Hands the reasons an ad was blocked for to the block watcher. */
class AdBlockedCallback(private val watcher: PlayerBlockWatcher) : (Array<AdBlockReason>) -> Unit {
    override fun invoke(reasons: Array<AdBlockReason>) = watcher.setBlockedReasons(reasons)
}
