/*
 * Sends stored abnormal-ad records in batches on a background coroutine, one report request per
 * batch, and deletes a batch's entries only after its report succeeds. The loop ends when the
 * store returns an empty batch or when a FAILURE result clears shouldContinue. A FAILURE_AND_STOP
 * result cancels the whole coroutine.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object AbNormalDataManager {

    /**
     * Resolved on first use, so the store singleton is not touched until start or markAdKilled
     * runs.
     */
    private val abNormalDataHandler by lazy { AbNormalAdStore.getInstance() }


    fun start(dispatcher: CoroutineDispatcher) {
        AdScopeProvider.getDefaultScope().launch(dispatcher) {
            var shouldContinue = true
            while (isActive && shouldContinue) {
                val data = abNormalDataHandler.loadAds()
                if (data.second.isEmpty()) {
                    break
                }
                // The pair's first value decides whether another batch follows. A FAILURE result
                // sets it to false, ending this pass.
                shouldContinue = data.first
                val urls = data.second
                val logRequest = AbnormalAdsReportRequest<String>(urls)
                logRequest.setEventBinder { result, _, _ ->
                    when (result) {
                        FetchResult.SUCCESS -> {
                            abNormalDataHandler.deleteAds(urls)
                        }
                        FetchResult.FAILURE -> {
                            shouldContinue = false
                        }
                        FetchResult.FAILURE_AND_STOP -> {
                            cancel()
                        }
                        else -> {}
                    }
                }
                // The loop relies on sendSync, so the binder's result can stop the loop before the
                // next batch is read.
                AdRequestManager.getInstance().sendSync(logRequest)
            }
        }
    }


    fun markAdKilled(id: Long) {
        abNormalDataHandler.markKilled(id)
    }
}
