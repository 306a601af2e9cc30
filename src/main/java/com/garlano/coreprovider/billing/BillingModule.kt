/*
 * Defines the billing contract callers use: connect with an InitListener, check readiness, buy
 * in-app products and disconnect. Purchase listeners are kept by this base class and read by
 * subclasses to report purchases. getComponent returns the Play Billing implementation.
 */
package com.garlano.coreprovider.billing

import android.app.Application

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.model.AppSkuPrice

abstract class BillingModule {

    private val listeners: MutableList<PurchaseListener> = mutableListOf()

    abstract fun connect(listener: InitListener)

    abstract fun isInitialized(): Boolean

    abstract fun disconnect()

    abstract fun purchaseInApp(activity: FragmentActivity, sku: String)

    fun addPurchaseListener(listener: PurchaseListener) {
        // Adding the same listener twice keeps one entry, so that listener is notified once per
        // purchase.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removePurchaseListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    /**
     * Returns the same list object as a read-only view rather than a copy, so later adds and
     * removals show through.
     */
    val purchaseListeners: List<PurchaseListener> get() = listeners

    fun interface PurchaseListener {
        /**
         * skuPrice is null when no price was cached for the purchased product.
         */
        fun onAppPurchased(skuPrice: AppSkuPrice?, success: Boolean)
    }

    fun interface InitListener {
        fun onInit(success: Boolean)
    }

    companion object {

        @JvmStatic
        fun getComponent(
            application: Application,
            skusForAppUnlock: List<String>,
            base64PublicKey: String
        ): BillingModule =
            BillingModuleImpl(application, skusForAppUnlock, base64PublicKey)

    }

}
