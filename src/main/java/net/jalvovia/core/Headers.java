/*
 * Holds header pairs flat, with each name at an even index and its value after it. get scans in
 * order, so with two Set-Cookie entries it returns the first, and a trailing name without a value
 * never matches. The name passed to get must be non-null.
 */
package net.jalvovia.core;

/**
 * Response headers as alternating names and values.
 */
public final class Headers {
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    /**
     * The first value of the named header, compared without case, or null.
     */
    public String get(String name) {
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }
}
