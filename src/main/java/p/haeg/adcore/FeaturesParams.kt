/*
 * Bundles the event bus, coroutine scope, ad SDK, format and display options that ad features are
 * built from.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val displayActivityClassNameList: List<String>,
    val synchronizeForceClose: Boolean,
    val playerMuter: AdOptions?,
) {
    /**
     * Wraps a single activity class name into a list: null gives an empty list, and "A" gives
     * listOf("A").
     */
    constructor(eventBus: EventBus, coroutineScope: CoroutineScope, adSdk: AdSdk, adFormat: AdFormat, displayActivityClassName: String? = null, synchronizeForceClose: Boolean = false, playerMuter: AdOptions? = null)
            : this(eventBus, coroutineScope, adSdk, adFormat, if(displayActivityClassName != null) listOf(displayActivityClassName) else listOf(), synchronizeForceClose, playerMuter)
}
