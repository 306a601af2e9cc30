/*
 * Runs a set of ConfigLifecycle services in a repeating coroutine loop. startServiceLoop cancels
 * any earlier loop held in the shared serviceJob. On each pass it starts every enabled service
 * concurrently and waits for all of them, then marks each service's cycle finished and reports an
 * InitResult through the WebViewHandler on the callback dispatcher. It then sleeps for the
 * shortest positive service interval. The first pass reports SUCCESS and later passes report
 * SUCCESS_PERIODIC, while an uncaught failure reports FAILURE_AND_STOP.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Only one loop is tracked, and starting a new loop cancels the old one before replacing it.
 */
var serviceJob: Job? = null

suspend fun runAdTasks(startAdScope: CoroutineScope, services: Array<out ConfigLifecycle>): List<Deferred<Unit>> {
    return startAdTasks(startAdScope, services)
}
suspend fun startAdTasks(scope: CoroutineScope, services: Array<out ConfigLifecycle>): List<Deferred<Unit>> {
    val jobs = mutableListOf<Deferred<Unit>>()
    services.forEach { service ->
        if (service.isEnabled()) {
            // add on this MutableList always returns true, so onStarted runs as soon as the async
            // is created, not when execute finishes.
            if (jobs.add(scope.async { service.execute() })) {
                service.onStarted()
            }
        }
    }
    return jobs
}

fun getMinInterval(services: Array<out ConfigLifecycle>): Long {
    return computeMinInterval(services)
}

/**
 * Zero or negative intervals are skipped, so intervals 500, 0 and 2000 give 500. When no interval
 * is positive the result is 0, and the loop's delay then returns at once.
 */
fun computeMinInterval(services: Array<out ConfigLifecycle>): Long {
    return services
        .filter { it.getIntervalMillis() > 0 }
        .map { it.getIntervalMillis() }
        .minOrNull() ?: 0L
}

fun cancelServices() {
    serviceJob?.cancel()
}

fun createExceptionHandler(dispatcher: CoroutineDispatcher, callback: WebViewHandler): CoroutineExceptionHandler {
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger2.logError("ConfigCoroutineExceptionHandler:", true)
        Logger2.logException(throwable)
        // No services are passed here, so on this failure path no service gets onCycleFinished.
        startServices(dispatcher, callback, InitResult.FAILURE_AND_STOP)
    }
    return exceptionHandler
}

fun startServices(dispatcher: CoroutineDispatcher, callback: WebViewHandler, status: InitResult, vararg services: ConfigLifecycle) {
    initAndLaunchServices(dispatcher, callback, status, *services)
}

fun startServiceLoop(serviceCoroutineDispatcher: CoroutineDispatcher, callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: WebViewHandler, vararg ahServices: ConfigLifecycle) {
    cancelServices()
    val scope = AdScopeProvider.getDefaultScope()
    serviceJob = scope.launch(serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)) {
        var lastStatus = InitResult.SUCCESS
        // Run the enabled services, report the result, then wait for the shortest service interval
        while (isActive) {
            runAdTasks(this, ahServices).awaitAll()
            startServices(callbackCoroutineDispatcher, ahCallback, lastStatus, *ahServices)
            delay(getMinInterval(ahServices))
            lastStatus = InitResult.SUCCESS_PERIODIC
        }
    }
}
fun initAndLaunchServices(dispatcher: CoroutineDispatcher, callback: WebViewHandler, status: InitResult, vararg services: ConfigLifecycle) {
    // Services are notified in order on the calling coroutine, and the result callback is then
    // launched separately on the given dispatcher.
    services.forEach { service -> service.onCycleFinished() }
    AdScopeProvider.getDefaultScope().launch(dispatcher) {
        callback.onInitResult(status)
    }
}
