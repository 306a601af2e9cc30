// Stand-in for the AdMob adapter of Google Mobile Ads (not served here): the class is only used as the key of network extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
