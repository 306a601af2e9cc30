// Stand-in of Mintegral's bidding rewarded video handler (the Mintegral SDK is not served): a type that adcore looks for in a mediated ad.
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler {
}
