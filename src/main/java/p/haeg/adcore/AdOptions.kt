/*
 * extract hands what it finds to an ExtractCallback rather than returning it, and release ends the
 * control's use of the ad.
 */
package p.haeg.adcore

/** An ad's video player control: finds the player in the ad object, mutes it if asked, and reports what it found. */
interface AdOptions {
    fun extract(ad: Any?, callback: ExtractCallback)

    fun release()
}

fun interface ExtractCallback {
    fun onExtracted(playerInfo: PlayerInfo)
}
