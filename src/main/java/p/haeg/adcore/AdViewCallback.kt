/*
 * startObserving takes the view weakly, the getters answer from it, and release ends it;
 * getAdFormat defaults to null.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

/** Reads a Pangle ad view's creative id, JSON and kind (video or not) for the adapter that holds it. */
interface AdViewCallback<T> : MetaDataExtractor2<T> {
    fun startObserving(adView: WeakReference<T>)

    fun getCreativeId(): String?

    fun getAdFormat(): AdFormatType? = null

    fun release()
}
