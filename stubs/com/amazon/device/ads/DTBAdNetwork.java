// Stand-in for the Amazon Publisher Services SDK (com.amazon.android:aps-sdk, not served here): only the members this project calls; settings are kept in memory.
package com.amazon.device.ads;

public enum DTBAdNetwork { ADMOB, GOOGLE_AD_MANAGER, OTHER }
