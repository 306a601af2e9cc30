/*
 * Wraps the parsed consent popup JSON; DEFAULT holds an empty object.
 */
package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONObject

/**
 * The consent popup settings from the CONSENT_CONFIGURATION remote value, kept as its JSON object.
 */
class CmpPopupConfiguration(val settings: JSONObject) {
    companion object {
        /**
         * JvmField and JvmStatic let Java read DEFAULT and call parse without going through
         * Companion.
         */
        @JvmField
        val DEFAULT = CmpPopupConfiguration(JSONObject())

        /**
         * Throws on malformed JSON; the caller falls back to DEFAULT.
         */
        @JvmStatic
        fun parse(json: String) = CmpPopupConfiguration(JSONObject(json))
    }
}
