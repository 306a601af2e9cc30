package p.haeg.adcore

import com.appharbr.sdk.engine.AdStateResult

/** One ad the SDK watches, as the registry sees it. */
interface AdController {
    fun getAdState(): AdStateResult
    fun getAdUnitId(): String?
    fun destroy()
    fun stopTracking()
    fun clearData()
}
