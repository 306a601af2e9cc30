/*
 * Ad formats the SDK tells apart, each with a fixed integer id from 0 to 4.
 */
package com.appharbr.sdk.engine.adformat

enum class AdFormat(val id: Int) {
    BANNER(0),
    INTERSTITIAL(1),
    REWARDED(2),
    NATIVE(3),
    REWARDED_INTERSTITIAL(4)
}
