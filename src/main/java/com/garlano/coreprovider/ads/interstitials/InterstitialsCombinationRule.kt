/*
 * Whether the click and time conditions combine with OR or AND.
 */
package com.garlano.coreprovider.ads.interstitials

enum class InterstitialsCombinationRule {
    OR,
    AND
}
