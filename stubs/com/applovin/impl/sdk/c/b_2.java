// Stand-in for an AppLovin SDK setting key (obfuscated "c.b"; the SDK is not served here): a
// setting with its default value.
package com.applovin.impl.sdk.c;

public final class b_2<T> {
    /** Retries of the pending reward report. */
    public static final b_2<Integer> bM = new b_2<>(1);

    public final T defaultValue;

    private b_2(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
