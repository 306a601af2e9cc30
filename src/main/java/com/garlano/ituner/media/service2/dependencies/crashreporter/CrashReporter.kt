/*
 * A one-method contract; CrashReporterImpl forwards each throwable to Crashlytics.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter

/**
 * Reports an error that was caught and survived.
 */
interface CrashReporter {
    fun reportNonFatal(throwable: Throwable)
}
