/*
 * Maps a consent state name to its int code. Names are case sensitive, so "yes" throws
 * IllegalArgumentException, and a null name throws NullPointerException from the string switch.
 */
package com.calsavex.ads.consent;

/**
 * Consent states as plain ints: 1 YES, 2 NO, 3 UNKNOWN.
 */
public final class ConsentState$EnumUnboxingLocalUtility {
    public static int valueOf(String name) {
        switch (name) {
            case "YES":
                return 1;
            case "NO":
                return 2;
            case "UNKNOWN":
                return 3;
            default:
                throw new IllegalArgumentException("No consent state " + name);
        }
    }
}
