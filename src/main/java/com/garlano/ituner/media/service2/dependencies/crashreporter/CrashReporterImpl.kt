/*
 * Singleton implementation of CrashReporter that looks up the shared Crashlytics instance on every
 * call instead of holding a reference to it.
 */
package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sends caught errors to Crashlytics as non-fatal reports.
 */
object CrashReporterImpl : CrashReporter {
    override fun reportNonFatal(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
