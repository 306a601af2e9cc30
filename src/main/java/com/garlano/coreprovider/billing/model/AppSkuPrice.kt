/*
 * Cached product price; priceMicros 1990000 means 1.99 in currencyCode.
 */
package com.garlano.coreprovider.billing.model

data class AppSkuPrice(
    val sku: String,
    val priceMicros: Long,
    val currencyCode: String,
)
