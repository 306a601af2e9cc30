package com.garlano.coreprovider.android

import java.util.Locale

class OSFixes {

    companion object {

        /**
         * Convert Locale to String.
         * Convert legacy language codes to the current ones (like, use "he" for Hebrew and not "iw")
         */
        @JvmStatic
        fun localeToSimplifiedString(locale: Locale): String {
            // Legacy codes map to current ones, e.g. "iw" becomes "he"; any other code returns
            // locale.language unchanged.
            fun convertOldLanguageCodeToSimplifiedOne(languageCode: String?): String {
                return when (languageCode) {
                    INDONESIAN_LEGACY_LANGUAGE -> INDONESIAN_LANGUAGE
                    HEBREW_LEGACY_LANGUAGE -> HEBREW_LANGUAGE
                    YIDDISH_LEGACY_LANGUAGE -> YIDDISH_LANGUAGE
                    else -> {
                        //Nothing to do here
                        locale.language
                    }
                }
            }

            // Always joins with "_", so a locale with no country gives e.g. "he_"; Hebrew in
            // Israel gives "he_IL".
            return convertOldLanguageCodeToSimplifiedOne(locale.language) + "_" + locale.country
        }

        private const val INDONESIAN_LEGACY_LANGUAGE = "in"
        private const val INDONESIAN_LANGUAGE = "id"
        private const val HEBREW_LEGACY_LANGUAGE = "iw"
        private const val HEBREW_LANGUAGE = "he"
        private const val YIDDISH_LEGACY_LANGUAGE = "ji"
        private const val YIDDISH_LANGUAGE = "yi"

    }

}
