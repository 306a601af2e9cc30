// Stand-in for the APS adapter of Google Mobile Ads (com.amazon.android:aps-admob-adapter, not served here): the class is only used as the key of network extras.
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/**
 * Empty in this stub; the real APS AdMob adapter also loads and shows the ads that AdMob mediates
 * to it.
 */
public final class APSAdMobCustomEvent implements MediationExtrasReceiver {
}
