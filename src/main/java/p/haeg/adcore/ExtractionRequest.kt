/*
 * Bundles what one extraction run needs: the scope and dispatchers to run on, which reflection
 * lookup to use, the ad object, a tag number, the callback target, and the caller's class and
 * function name. The ad object is held through a WeakReference, so a pending request does not keep
 * the ad alive.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ExtractionRequest(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: ReflectionId,
    val adViewRef: WeakReference<Any>,
    val tag: Int,
    val jsWrapperFlow: AdCallbackTarget,
    val adNetworkClass: Class<*>,
    val functionName: String
) {
    /**
     * A shorter form that wraps the ad object in a WeakReference itself. It uses
     * Dispatchers.Default for both extraction and callbacks.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: ReflectionId,
        from: Any,
        tag: Int,
        jsWrapperFlow: AdCallbackTarget,
        adNetworkClass: Class<*>,
        functionName: String
    )
            :
            this(
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Default,
                reflectionId,
                adViewRef = WeakReference(from),
                tag,
                jsWrapperFlow,
                adNetworkClass,
                functionName
            )
}
