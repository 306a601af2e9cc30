/*
 * Merging compares ordinals, so the declaration order UNKNOWN, VERIFIED, BLOCKED is the
 * precedence, and reordering the entries would change every merge.
 */
package com.appharbr.sdk.engine

enum class AdStateResult {
    UNKNOWN,
    VERIFIED,
    BLOCKED;

    companion object {
        /** BLOCKED wins over VERIFIED, which wins over UNKNOWN. */
        @JvmStatic
        fun getMergedStateResult(first: AdStateResult, second: AdStateResult): AdStateResult =
            if (first.ordinal >= second.ordinal) first else second
    }
}
