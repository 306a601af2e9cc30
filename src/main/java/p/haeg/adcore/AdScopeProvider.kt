/*
 * Hands out coroutine scopes on Dispatchers.Default with a SupervisorJob and the SDK's exception
 * handler, so one failing child does not cancel its siblings.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object AdScopeProvider {
    /**
     * Built on first access and reused, while getScope and getSharedScope build a new scope on
     * each call.
     */
    @get:JvmName("defaultScopeValue") private val defaultScope by lazy { createScope() }

    fun getScope(): CoroutineScope {
        return createScope()
    }

    fun getSharedScope(): CoroutineScope {
        return createScope()
    }

    fun getDefaultScope(): CoroutineScope = defaultScope

    fun createScope(): CoroutineScope {
        return CoroutineScope(SupervisorJob() + Dispatchers.Default + AdSdkUtils.coroutineExceptionHandler)
    }

    fun cancelScope(scope: CoroutineScope?) {
        scope?.cancel()
    }
}
