/*
 * Does nothing when muting is off. Otherwise it looks for a MediaPlayer inside the ad at the
 * configured depth and sets both channels to zero.
 */
package p.haeg.adcore

import android.media.MediaPlayer

/**
 * An ad player's MediaPlayer muter (AppLovinRewardedAdapter's on AppLovin versions whose AudioTrack
 * is not reached): the MediaPlayer found in the player by reflection, at its config's depth, is muted.
 */
internal class PlayerConfigImpl(private val playerParams: PlayerParams) : BasePlayerExtractor(playerParams), AdOptions {
    override fun extract(ad: Any?, callback: ExtractCallback) {
        if (!PlayerMuterConfig.isMuteEnabled()) return
        (ReflectionUtils.find(playerParams.reflectionId, MediaPlayer::class.java, ad, getPlayerConfig().audioTrackMD) as? MediaPlayer)?.setVolume(0f, 0f)
    }

    /**
     * Nothing is kept between calls, so there is nothing to free.
     */
    override fun release() {}
}
