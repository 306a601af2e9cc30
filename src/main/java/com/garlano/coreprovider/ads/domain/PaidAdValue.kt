/*
 * Revenue for a paid ad event, held as micros of the given currency, plus how precise it is.
 */
package com.garlano.coreprovider.ads.domain

data class PaidAdValue(
    val valueMicros: Long,
    val currencyCode: String,
    val precision: Precision,
) {

    enum class Precision() {
        UNKNOWN,
        ESTIMATED,
        PUBLISHER_PROVIDED,
        PRECISE,
    }
}
