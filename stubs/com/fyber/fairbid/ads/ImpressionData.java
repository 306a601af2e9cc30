// Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk, not served here): only the members this project calls.
package com.fyber.fairbid.ads;

/** What FairBid tells of an ad's impression. */
public class ImpressionData {
}
