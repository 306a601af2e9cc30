/*
 * Runs BillingModule against a Play billing service bound inside Robolectric, covering the
 * connection, the licence check made at connect and the purchases Play broadcasts later. Purchases
 * are JSON signed with SHA1withRSA by key pairs made in the test. The module receives only the
 * public half of licenceKey, in Base64, so a signature from any other pair must be refused.
 * installPlayBillingService sets up the service, owned lists what its owned-purchases query
 * returns, and connectedModule registers a listener, connects and waits until the purchase update
 * receiver exists, which must happen before playReportsPurchase can reach the module. waitFor
 * polls for results that are not ready after a single idle.
 */
package com.garlano.coreprovider.billing

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.Looper
import android.util.Base64
import com.garlano.coreprovider.billing.security.Security
import java.io.IOException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingModuleTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Generated once per test instance; its public half is the licence key the module checks
     * signatures against.
     */
    private val licenceKey = newKeyPair()

    private fun newKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

    private fun base64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /**
     * Signs the exact bytes of the JSON, so any change to the JSON afterwards breaks verification.
     */
    private fun sign(data: String, keys: KeyPair): String = base64(
        Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(data.toByteArray())
            sign()
        }
    )

    private fun purchaseJson(sku: String) =
        """{"orderId":"GPA.1","packageName":"radio.serbia","productId":"$sku","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$sku","acknowledged":false}"""

    /** What Play sends the app when the user has bought an item. */
    private fun playReportsPurchase(json: String, signature: String, responseCode: Int = 0) {
        // Robolectric sends from the app's process, so it needs the permission Play holds.
        shadowOf(app).grantPermissions("com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST")
        // Mirrors Play's purchase broadcast, whose lists are parallel: the signature at each index
        // belongs to the data at the same index.
        app.sendBroadcast(
            Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", responseCode)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(json))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf(signature))
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Purchases Play knows the user owns: (product, purchase data, signature). */
    private val owned = mutableListOf<Triple<String, String, String>>()

    /**
     * Play's billing service on this device: it accepts the connection and answers the owned
     * purchases query (transaction 11) from [owned]; every other call gets an empty answer.
     */
    @Before
    fun installPlayBillingService() {
        val component = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        shadowOf(app.packageManager).apply {
            addServiceIfNotPresent(component)
            addIntentFilterForService(component, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
        }
        shadowOf(app).setComponentNameAndServiceForBindService(component, object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Any other transaction, or a call with no reply parcel, goes to Binder's default
                // handling.
                if (code != 11 || reply == null) return super.onTransact(code, data, reply, flags)
                val purchases = Bundle().apply {
                    putInt("RESPONSE_CODE", 0)
                    // The three lists stay index-aligned because each is mapped from the same
                    // owned entries in the same order.
                    putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned.map { it.first }))
                    putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.map { it.second }))
                    putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.map { it.third }))
                }
                // An AIDL reply starts with the exception header, and the 1 written next marks
                // that a non-null Bundle follows.
                reply.writeNoException()
                reply.writeInt(1)
                purchases.writeToParcel(reply, 0)
                return true
            }
        })
    }

    private fun own(sku: String, keys: KeyPair = licenceKey) {
        val json = purchaseJson(sku)
        // Passing a pair other than licenceKey gives an owned purchase whose signature the module
        // should not accept.
        owned += Triple(sku, json, sign(json, keys))
    }

    private fun waitFor(condition: () -> Boolean) {
        // Runs up to 100 rounds of idling plus 20 ms sleeps, about 2 seconds in all. If the
        // condition never holds, it simply returns and leaves the next assert to fail.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    private fun connectedModule(results: MutableList<Boolean>, init: (Boolean) -> Unit = {}): BillingModule =
        BillingModule.getComponent(app, listOf("pro_upgrade"), base64(licenceKey.public.encoded)).apply {
            addPurchaseListener { _, success -> results += success }
            connect { init(it) }
            shadowOf(Looper.getMainLooper()).idle()
            // Waits until the receiver for purchase updates is registered, since a broadcast sent
            // before then would reach nobody.
            waitFor { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED") } }
        }

    @Test
    fun appStartsUnpaidAndAVerifiedPurchaseMakesItPaid() {
        val results = mutableListOf<Boolean>()
        var licence: Boolean? = null
        val module = connectedModule(results) { licence = it }

        // The user owns nothing: the licence check keeps the app unpaid.
        waitFor { licence != null }
        assertTrue(module.isInitialized())
        // With nothing owned, the licence check answers false rather than leaving the value null.
        assertEquals(false, licence)

        val json = purchaseJson("pro_upgrade")
        playReportsPurchase(json, sign(json, licenceKey))

        // One verified purchase gives exactly one success.
        assertEquals(listOf(true), results)
    }

    @Test
    fun licenceCheckUnlocksOnlyForAVerifiedUnlockPurchase() {
        fun licence(): Boolean? {
            var licence: Boolean? = null
            val module = connectedModule(mutableListOf()) { licence = it }
            // Each call builds, connects and disconnects a new module, so each check queries the
            // owned list as it stands at that moment.
            waitFor { licence != null }
            module.disconnect()
            return licence
        }

        // A pro_upgrade signed by a foreign key and a validly signed coins item must not unlock
        // together: the first fails the signature and the second is not in the product list passed
        // to getComponent.
        own("pro_upgrade", newKeyPair())
        own("coins")
        assertEquals(false, licence())

        own("pro_upgrade")
        // owned now also holds a validly signed pro_upgrade, so a fresh module unlocks.
        assertEquals(true, licence())
    }

    @Test
    fun alreadyOwnedItemIsRestoredWhenPlayHoldsAVerifiedPurchase() {
        val results = mutableListOf<Boolean>()
        connectedModule(results)
        own("pro_upgrade")

        val json = purchaseJson("pro_upgrade")
        // This broadcast carries response code 7 instead of 0, and the verified pro_upgrade was
        // placed in owned before it. The success arrives only after further looper passes, hence
        // waitFor.
        playReportsPurchase(json, sign(json, licenceKey), responseCode = 7)
        waitFor { results.isNotEmpty() }

        assertEquals(listOf(true), results)
    }

    @Test
    fun purchaseSignedWithAnotherKeyIsRefused() {
        val results = mutableListOf<Boolean>()
        connectedModule(results)

        val json = purchaseJson("pro_upgrade")
        playReportsPurchase(json, sign(json, newKeyPair()))

        // A bad signature produces no listener call at all, neither true nor false.
        assertTrue(results.isEmpty())
    }

    @Test
    fun blankLicenceKeyStartsNoBillingClient() {
        var licence: Boolean? = null
        // Without a licence key, connect never calls back and the module stays uninitialized.
        val module = BillingModule.getComponent(app, listOf("pro_upgrade"), "")
        module.connect { licence = it }

        assertNull(licence)
        assertFalse(module.isInitialized())
    }

    @Test
    fun securityChecksTheSignatureAgainstTheLicenceKey() {
        val key = base64(licenceKey.public.encoded)
        val json = purchaseJson("pro_upgrade")

        assertTrue(Security.verifyPurchase(key, json, sign(json, licenceKey)))
        // Three kinds of failure are checked: data changed after signing and a missing signature
        // both return false, while a key that cannot be parsed throws IOException out of
        // verifyPurchase.
        assertFalse(Security.verifyPurchase(key, json.replace("token", "other"), sign(json, licenceKey)))
        assertFalse(Security.verifyPurchase(key, json, ""))
        assertTrue(runCatching { Security.verifyPurchase("not a key", json, sign(json, licenceKey)) }.exceptionOrNull() is IOException)
    }
}
