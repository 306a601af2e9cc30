// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): a type that adcore looks for in a mediated ad.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAd {
}
