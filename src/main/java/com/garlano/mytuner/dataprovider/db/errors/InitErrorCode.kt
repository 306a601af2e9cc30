/*
 * The possible outcomes of checking the database file, one constant each.
 */
package com.garlano.mytuner.dataprovider.db.errors

/**
 * Why the database file must be replaced by the bundled one; NO_ERRORS keeps it.
 */
enum class InitErrorCode {
    NO_ERRORS,
    DB_MISSING,
    WRONG_SCHEMA,
    SETTINGS_ERROR,
    OTHER
}
