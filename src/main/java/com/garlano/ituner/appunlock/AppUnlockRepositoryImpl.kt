/*
 * Keeps an "app purchased" flag as a boolean preference under pref_key_other_did_buy_inapp, with a
 * default of false. purchasedInApp sets it to true. purchaseVerificationFailed clears it, except
 * on Huawei devices, where the stored value is kept.
 */
package com.garlano.ituner.appunlock

import android.app.Application
import android.os.Build
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.Locale

class AppUnlockRepositoryImpl(private val application: Application) : AppUnlockRepository {
    override fun isAppPurchased(): Boolean {
        return PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_other_did_buy_inapp, false)
    }

    override fun purchasedInApp() {
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_other_did_buy_inapp, true)
    }

    override fun purchaseVerificationFailed() {
        // English locale makes the lowercase comparison independent of the device locale, so
        // "HUAWEI" becomes "huawei" and matches.
        if (Build.MANUFACTURER.lowercase(Locale.ENGLISH) != "huawei") {
            PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_other_did_buy_inapp, false)
        }
    }
}
