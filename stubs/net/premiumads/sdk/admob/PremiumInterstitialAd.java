// Stand-in for the PremiumAds adapter of Google Mobile Ads (not served here): the class is only used as the key of network extras.
package net.premiumads.sdk.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class PremiumInterstitialAd implements MediationExtrasReceiver {
}
