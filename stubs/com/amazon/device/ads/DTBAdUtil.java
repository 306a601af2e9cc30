// Stand-in for the Amazon Publisher Services SDK (com.amazon.android:aps-sdk, not served here): only the members this project calls.
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdUtil {
    private DTBAdUtil() {
    }

    /** The extras that ask the APS AdMob adapter to bid for the slot. */
    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotUUID);
        bundle.putBoolean("amazon_custom_event_is_interstitial", true);
        return bundle;
    }
}
