// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): no server is reached, so every value is static.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /**
     * For a static source the real SDK ignores the stored text and returns its default string, but
     * this stub returns the stored value whatever the source.
     */
    public String asString() {
        return value;
    }

    public long asLong() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.");
        }
    }

    public double asDouble() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return 0.0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.");
        }
    }

    public boolean asBoolean() {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return false;
        String lower = value.trim().toLowerCase();
        if (lower.equals("1") || lower.equals("true") || lower.equals("t") || lower.equals("yes") || lower.equals("y") || lower.equals("on")) return true;
        if (lower.equals("0") || lower.equals("false") || lower.equals("f") || lower.equals("no") || lower.equals("n") || lower.equals("off") || lower.isEmpty()) return false;
        throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
    }
}
