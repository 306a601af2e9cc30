// Stand-in for PubMatic OpenWrap's bidder type (the SDK is not served here): named by
// POBPartnerInstantiator, which no class of the project implements.
package com.pubmatic.sdk.common.base;

public interface POBBidding<T extends POBAdDescriptor> {
}
