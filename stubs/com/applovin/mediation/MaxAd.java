// Stand-in of AppLovin MAX's served ad (the AppLovin SDK is not served): what adcore reads of it.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    String getCreativeId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    double getRevenue();

    String getRevenuePrecision();

    String getAdReviewCreativeId();

    String getDspName();

    String getDspId();

    AppLovinSdkUtils.Size getSize();

    MaxNativeAd getNativeAd();

    MaxAdWaterfallInfo getWaterfall();
}
