package com.garlano.ituner.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.BillingModule

object BillingUseCase {
    fun triggerAppPurchase(billingModule: BillingModule, activity: FragmentActivity, sku: String) {
        billingModule.purchaseInApp(activity, sku)
    }
}
