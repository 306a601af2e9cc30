/*
 * Adapts a Kotlin block or a Java Runnable to CallableTask; call runs the block, and release has
 * nothing to free.
 */
package p.haeg.adcore

/** A block run as a CallableTask with no result. */
class TaskRunnable(private val block: () -> Unit) : CallableTask<Unit> {
    constructor(runnable: Runnable) : this({ runnable.run() })

    override fun call() = block()

    override fun release() {}
}
