// Stand-in of Mintegral's interstitial video handler (the Mintegral SDK is not served): a type that adcore looks for in a mediated ad.
package com.mbridge.msdk.interstitialvideo.out;

public class MBInterstitialVideoHandler {
}
