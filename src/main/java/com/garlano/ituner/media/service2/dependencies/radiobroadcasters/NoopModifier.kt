/*
 * Implements StreamModifier by returning the stream address unchanged.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

class NoopModifier : StreamModifier {

    override fun modifyStream(streamToPlay: String): String {
        return streamToPlay
    }
}
