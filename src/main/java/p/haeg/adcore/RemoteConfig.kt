/*
 * Holds the block list and SDK config readers along with their configs. On init it loads the SDK
 * config from file on the service dispatcher, then hands off to InitCompletionHandler.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object RemoteConfig {

    val blockListProvider = ConfigJsonReader(BlockListConfig())

    val blockListConfig: BlockListConfig

    val sdkConfigProvider = ConfigJsonReader(SdkConfig())
    val sdkConfig: SdkConfig
    val settings: WrapperScriptLoader = WrapperScriptLoader()

    /**
     * Runs after the properties above, in textual order, so both providers exist when their
     * baseJsonConfig is cast. A value of another type throws ClassCastException.
     */
    init {
        blockListConfig = blockListProvider.baseJsonConfig as BlockListConfig
        sdkConfig = sdkConfigProvider.baseJsonConfig as SdkConfig
    }

    fun init(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: WebViewHandler,
    ) {
        val defaultScope: CoroutineScope = AdScopeProvider.getDefaultScope()
        val job: Job =
            defaultScope.launch(serviceCoroutineDispatcher) {
                sdkConfig.loadFromFile()
            }
        // invokeOnCompletion fires whether the load finishes, fails or is cancelled, so the
        // handler runs every time the job ends.
        job.invokeOnCompletion(
            InitCompletionHandler(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
            ),
        )
    }
}
