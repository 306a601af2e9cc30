/*
 * Empties a removed banner's container; an ad that is not a ViewGroup is left as it is.
 */
package p.haeg.adcore

import android.view.ViewGroup

/** Frees what the SDK holds of a removed ad: a banner's container is emptied. */
internal object AdObjectReleaser {
    fun release(ad: Any) {
        (ad as? ViewGroup)?.removeAllViews()
    }
}
