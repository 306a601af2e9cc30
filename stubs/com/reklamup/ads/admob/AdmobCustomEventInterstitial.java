// Stand-in for the Reklamup adapter of Google Mobile Ads (not served here): the class is only used as the key of network extras.
package com.reklamup.ads.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdmobCustomEventInterstitial implements MediationExtrasReceiver {
}
