/*
 * Receives the outcome of SDK initialization: onSuccess, or onFailure with the reason.
 */
package com.appharbr.sdk.engine.listeners

import com.appharbr.sdk.engine.InitializationFailureReason

interface OnAppHarbrInitializationCompleteListener {
    fun onSuccess()
    fun onFailure(reason: InitializationFailureReason)
}
