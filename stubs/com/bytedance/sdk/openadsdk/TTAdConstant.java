// Stand-in of the Pangle SDK's constants class (the Pangle SDK is not served): adcore reads a
// banner's exposure type only where the SDK is present.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    private TTAdConstant() {
    }
}
