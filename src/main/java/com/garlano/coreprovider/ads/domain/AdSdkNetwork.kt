/*
 * The ad SDKs that a network configuration can name.
 */
package com.garlano.coreprovider.ads.domain

enum class AdSdkNetwork {
    ADMOB,
    HUAWEI
}
