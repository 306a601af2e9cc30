// Stand-in for PubMatic OpenWrap's banner renderer type (the SDK is not served here): named by
// POBPartnerInstantiator, which no class of the project implements.
package com.pubmatic.sdk.openwrap.core.banner;

public interface POBBannerRenderer {
}
