/*
 * Describes a player: playback state, mute result, duration (default -1), video URL.
 */
package p.haeg.adcore

data class PlayerInfo(
    val initialPlaybackState: PlaybackState,
    val wasAbleToMute:Boolean,
    val duration:Long = -1,
    val videoUrl:String? = null,
)
