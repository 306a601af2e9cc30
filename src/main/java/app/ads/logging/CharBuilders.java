/*
 * Starts a new StringBuilder holding just the given character, ready for appends.
 */
package app.ads.logging;

public final class CharBuilders {
    public static StringBuilder fromChar(char c) {
        return new StringBuilder().append(c);
    }
}
