package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter

/**
 * Adds each paid ad value to the user's lifetime value (in micros) and reports the new total.
 */
class ReportAnalyticsLtvUseCase(
    private val analyticsManager: AnalyticsManager2,
    private val adPreferencesDataSource: AdPreferencesUseCase,
    private val impl: CrashReporter
) {
    operator fun invoke(type: PaidAdType, value: PaidAdValue) {
        try {
            val ltv = adPreferencesDataSource.analyticsLtv + value.valueMicros
            adPreferencesDataSource.analyticsLtv = ltv
            analyticsManager.setUserLtv(ltv)
        } catch (error: Throwable) {
            impl.reportNonFatal(error)
        }
    }
}
