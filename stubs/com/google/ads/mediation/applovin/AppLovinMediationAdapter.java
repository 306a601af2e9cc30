// Stand-in for the AppLovin adapter of Google Mobile Ads mediation (not served here): the class is only used as the key of network extras.
package com.google.ads.mediation.applovin;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AppLovinMediationAdapter implements MediationExtrasReceiver {
}
