// Stand-in for an AppLovin SDK pending reward (obfuscated "b.c"; the SDK is not served here): the
// reward result and its parameters.
package com.applovin.impl.sdk.b;

import java.util.Map;

public final class c {
    private final String result;
    private final Map<String, String> params;

    public c(String result, Map<String, String> params) {
        this.result = result;
        this.params = params;
    }

    public Map<String, String> a() {
        return params;
    }

    public String b() {
        return result;
    }

    @Override
    public String toString() {
        return "{result=" + result + ", params=" + params + "}";
    }
}
