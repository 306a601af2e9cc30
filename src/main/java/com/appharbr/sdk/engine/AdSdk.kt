/*
 * Each entry has a fixed id and display name, and version defaults to empty because no entry sets
 * it. valueFrom compares enum names ignoring case, so "custom" gives CUSTOM, while null or an
 * unknown name gives NONE. lowerCaseName is computed on each read, never stored.
 */
package com.appharbr.sdk.engine

/**
 * The ad SDKs (networks and mediations) the SDK knows; the lower-case name keys the per-network
 * sections of the remote config.
 */
enum class AdSdk(val id: Int, val displayName: String, val version: String = "") {
    NONE(0, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "GAM"),
    APPLOVIN(3, "AppLovin"),
    MAX(4, "Max"),
    FACEBOOK(5, "Facebook"),
    INMOBI(6, "InMobi"),
    IRONSOURCE(7, "IronSource"),
    CHARTBOOST(8, "Chartboost"),
    MINTEGRAL(9, "Mintegral"),
    FYBER(10, "Fyber"),
    UNITY(11, "Unity"),
    VUNGLE(12, "Vungle"),
    ADCOLONY(13, "AdColony"),
    PANGLE(14, "Pangle"),
    PREBID(15, "Prebid"),
    MESON(16, "Meson"),
    APPODEAL(17, "Appodeal"),
    XMEDIATOR(18, "XMediator"),
    CUSTOM(19, "Custom"),
    AUTOMATTIC(20, "Automattic"),
    NIMBUS(21, "Nimbus");

    val lowerCaseName: String get() = name.lowercase()

    companion object {
        /** Unknown names give NONE. */
        @JvmStatic
        fun valueFrom(name: String?): AdSdk = entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: NONE
    }
}
