/*
 * Reads AdMob test device ids from the app's manifest meta-data.
 */
package com.garlano.coreprovider.test

import android.content.Context
import android.content.pm.PackageManager

object AdMobTestDevices {

    private const val META_DATA_KEY = "com.garlano.coreprovider.ADMOB_TEST_DEVICES"

    /**
     * Test device ids from the manifest meta-data, comma separated; none when absent.
     */
    fun getTestDevices(context: Context): List<String> {
        // runCatching turns a failed lookup into null, so a missing package or meta-data gives an
        // empty list instead of an exception.
        val metaData = runCatching {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        }.getOrNull()
        // Example: " a1, ,b2 " splits into three parts, and trimming and dropping blanks leaves
        // [a1, b2].
        return metaData?.getString(META_DATA_KEY).orEmpty()
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }
}
