/*
 * Lists why SDK initialization can fail; each reason carries a sentence meant for a person to
 * read.
 */
package com.appharbr.sdk.engine

enum class InitializationFailureReason(val readableHumanReason: String) {
    INTERNAL_ERROR("Internal error: the SDK configuration could not be loaded")
}
