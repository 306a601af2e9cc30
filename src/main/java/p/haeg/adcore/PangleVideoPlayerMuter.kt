/*
 * Mutes Pangle express video players found in an ad. Muting runs only when PlayerMuterConfig
 * enables it and ExpressVideoView can be found at runtime; the ad object then goes to the base
 * extractor with a callback that calls setSoundMute(true) on each match. release cancels the base
 * class job.
 */
package p.haeg.adcore

import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView

class PangleVideoPlayerMuter(playerParams: PlayerParams) : PlayerExtractor(playerParams),
    AdOptions {

    override fun extract(adObject: Any?, callback: ExtractCallback) {
        if (!PlayerMuterConfig.isMuteEnabled()) return

        Logger2.log(
            "Pangle custom vide player muter started...",
            true
        )

        // Checked by name first because the code below refers to ExpressVideoView directly.
        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView")) {
            Logger2.logError(
                "Pangle class[com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView] does not exists, can not mute banner player!",
                true
            )
            return
        }
        adObject?.let {
            extract(
                ExpressVideoView::class.java,
                it
            ) { videoView -> (videoView as? ExpressVideoView)?.setSoundMute(true) }
        }
    }

    override fun release() = cancelJob()

}
