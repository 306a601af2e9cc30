package p.haeg.adcore

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/** Finds the URLs that a view added to an ad, and the views in it down to a depth, have loaded. */
object UrlExtractor {
    fun observe(view: View, depth: Int, callback: (Set<String>) -> Unit) {
        val urls = HashSet<String>()
        collect(view, depth, urls)
        callback(urls)
    }

    private fun collect(view: View, depth: Int, urls: MutableSet<String>) {
        (view as? WebView)?.url?.let { urls.addAll(ClassUtils.extractUrls(it)) }
        if (depth > 0 && view is ViewGroup) {
            for (i in 0 until view.childCount) collect(view.getChildAt(i), depth - 1, urls)
        }
    }
}
