/*
 * Gives false when no SDK configuration exists yet, so nothing is muted until one arrives.
 */
package p.haeg.adcore

/** Whether the SDK mutes the video players of ads: when the publisher asked for muted ads. */
object PlayerMuterConfig {
    fun isMuteEnabled(): Boolean = SdkState.getSdkConfiguration()?.isPublisherMuted ?: false
}
