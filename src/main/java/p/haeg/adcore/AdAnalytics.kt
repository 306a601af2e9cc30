/*
 * The secondary constructors fill in 0 for an unknown size or null for an unknown format.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.adformat.AdFormat

/** An ad's format and its size in pixels (0 where not known). */
class AdAnalytics(val adFormat: AdFormat?, val width: Int, val height: Int) {
    constructor(adFormat: AdFormat) : this(adFormat, 0, 0)
    constructor(width: Int, height: Int) : this(null, width, height)
}
