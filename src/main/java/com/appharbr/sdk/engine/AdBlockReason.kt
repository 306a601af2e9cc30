/*
 * Each reason carries a fixed numeric id alongside its name.
 */
package com.appharbr.sdk.engine

enum class AdBlockReason(val id: Int) {
    APP_EXPERIENCE_FORCE_CLOSE_AD(1),
    BLOCKED_DOMAIN(2)
}
