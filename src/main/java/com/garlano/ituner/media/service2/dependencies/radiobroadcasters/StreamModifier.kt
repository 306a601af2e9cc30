/*
 * One-method hook that maps a stream URL to the URL actually played.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

/**
 * Rewrites a stream URL before it is played.
 */
interface StreamModifier {
    fun modifyStream(streamToPlay: String): String
}
