/*
 * Registers the supported ad SDK versions from the remote config, with debug taken from the SDK
 * configuration. When no mediation is integrated, it then completes initialization by calling the
 * publisher's listener.
 */
package p.haeg.adcore

/**
 * Runs once the configs are loaded. Without a mediation integration the publisher is told of the
 * success here; with one, SdkState tells it once the mediation is ready.
 */
internal object SdkSetupHelper {
    fun configure() {
        // The installed ad SDKs are found, and checked against the supported versions of "sdk_support".
        SdkVersionRegistry.configure(
            RemoteConfig.sdkConfigProvider.getJsonObject("sdk_support"),
            SdkState.getSdkConfiguration()?.getSdkDebug()?.isDebug == true,
        )
        if (!SdkState.adQualityManager.isMediationIntegrated()) {
            val listener = SdkState.getInitListener()
            // Cleared before onSuccess, so a second configure() finds null and the listener is
            // told only once.
            SdkState.setInitListener(null)
            listener?.onSuccess()
        }
    }
}
