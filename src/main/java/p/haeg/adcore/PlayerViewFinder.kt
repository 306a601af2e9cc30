/*
 * Walks the view tree breadth-first from the decor view. Because matching is by prefix, one key
 * covers every class whose name starts with it.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** Finds an ad's player on its screen: the first view whose class name starts with one of the player config's package keys. */
object PlayerViewFinder {
    @JvmStatic
    fun findPlayerView(activity: Activity?, packageKeys: Array<String>): View? {
        // A null activity, window or decor view starts the walk with an empty queue, so the result
        // is null.
        val views = ArrayDeque<View>(listOfNotNull(activity?.window?.decorView))
        while (views.isNotEmpty()) {
            val view = views.removeFirst()
            if (packageKeys.any { view.javaClass.name.startsWith(it) }) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) views.add(view.getChildAt(i))
        }
        return null
    }
}
