package p.haeg.adcore

/**
 * Runs once the configs are loaded. Without a mediation integration the publisher is told of the
 * success here; with one, SdkState tells it once the mediation is ready.
 */
internal object SdkSetupHelper {
    fun configure() {
        if (!SdkState.adQualityManager.isMediationIntegrated()) {
            val listener = SdkState.getInitListener()
            SdkState.setInitListener(null)
            listener?.onSuccess()
        }
    }
}
