/*
 * Launches one coroutine on the default scope that runs the settings config's onInit again.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * After a successful start, applies the wrapper script again: during the first cycle the script
 * may have been read before the SDK config it takes its settings from.
 */
internal object ConfigUpdater {
    fun start(dispatcher: CoroutineDispatcher) {
        // Returns at once: onInit runs later on the given dispatcher, so callers cannot count on
        // it having finished.
        AdScopeProvider.getDefaultScope().launch(dispatcher) {
            RemoteConfig.settings.onInit()
        }
    }
}
