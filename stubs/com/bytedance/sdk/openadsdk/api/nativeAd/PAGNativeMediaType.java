// Stand-in of Pangle's native media kinds (the Pangle SDK is not served).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public enum PAGNativeMediaType { PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo }
