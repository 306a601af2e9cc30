// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.bidding.interfaces;

/** The primary ad server's side of a Prebid banner (e.g. GAM's, which holds the banner GAM rendered when Prebid's bid lost). */
public interface BannerEventHandler {
}
