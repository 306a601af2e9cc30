/*
 * Contract for starting the ad SDKs, starting AppHarbr with an API key and its parameters, and
 * passing on a new consent string.
 */
package com.garlano.coreprovider.ads

import android.app.Application
import android.content.Context
import com.garlano.coreprovider.ads.appharbr.AppHarbrParams

interface AdsSdkInitializer {
    fun initSdks(applicationContext: Context)
    fun initAppHarbr(application: Application, apiKey: String, appHarbrParams: AppHarbrParams)
    fun changeConsent(tcString: String)
}
