// Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk, not served here): only the members this project calls.
package com.fyber.fairbid.ads.banner;

/** Why a FairBid banner failed. */
public class BannerError {
}
