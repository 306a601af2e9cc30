package p.haeg.adcore

/** Whether an ad's video player played with sound before the SDK muted it. */
enum class PlaybackState { Muted, UnMuted }
