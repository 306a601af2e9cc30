package com.garlano.mytuner.dataprovider.api.apple

import java.util.Locale

/**
 * Rewrites the size token of an artwork URL, such as "100x100b", to the given square size.
 */
fun calculateArtworkUrl(url: String, sizePx: Int): String =
    url.replace(Regex("\\d+x\\d+b"), String.format(Locale.US, "%1\$dx%1\$db", sizePx))
