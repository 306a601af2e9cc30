package com.garlano.ituner.appunlock

/**
 * Whether the app was bought (the in-app unlock), as the billing results record it.
 */
interface AppUnlockRepository {
    fun isAppPurchased(): Boolean

    fun purchasedInApp()

    fun purchaseVerificationFailed()
}
