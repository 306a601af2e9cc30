/*
 * isBlockAll can change only through withBlockAll, which returns the same instance for chaining,
 * while isDebug is fixed at construction.
 */
package com.appharbr.sdk.configuration

class AHSdkDebug(val isDebug: Boolean) {
    var isBlockAll: Boolean = false
        private set

    /** In debug, every verified ad is reported as blocked, to test the app's handling. */
    fun withBlockAll(blockAll: Boolean): AHSdkDebug = apply { isBlockAll = blockAll }
}
