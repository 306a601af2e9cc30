/*
 * Holds one module-internal string constant, TAG, for this package.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

internal const val TAG = "UnavailableSound"
