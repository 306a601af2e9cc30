package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.SkuDetailsResult

/**
 * Only SERVICE_UNAVAILABLE counts; other error codes return false.
 */
private fun BillingResult.isServiceUnavailable(): Boolean =
    responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE

private fun SkuDetailsResult.isServiceUnavailable(): Boolean =
    billingResult.isServiceUnavailable()

private fun ProductDetailsResult.isServiceUnavailable(): Boolean =
    billingResult.isServiceUnavailable()

internal fun Activity.showErrorToast(msg: String) {
    // Posted to the UI thread so it can be called from billing callbacks on other threads.
    runOnUiThread {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
