// Stand-in of Mintegral's AdMob custom-event adapter (distributed as an AAR, not served): the
// interstitial adapter object that AdMob keeps when Mintegral serves its interstitial.
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

public class MBridgeCustomAdapterInterstitialVideoNative {
}
