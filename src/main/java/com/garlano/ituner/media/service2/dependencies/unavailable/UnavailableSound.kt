/*
 * Declares playing, stopping and releasing a warning sound with a completion callback.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

interface UnavailableSound {
    fun playWarning(onComplete: () -> Unit)
    fun stopWarning()
    fun release()
}
