/*
 * A timing contract: reset, then start and stop, with each stop syncing the elapsed span.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

/**
 * Adds the time between startTracking and stopAndSync to the stored play times.
 */
interface UpdatePlayTimeUseCase {
    fun reset()
    fun startTracking()
    fun stopAndSync()
}
