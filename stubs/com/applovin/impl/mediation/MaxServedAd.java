// Stand-in of an ad that AppLovin MAX serves (the AppLovin SDK is not served): the network that won
// its waterfall, that network's adapter class, its creative and the page it shows.
package com.applovin.impl.mediation;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MaxServedAd implements MaxAd, MaxMediatedNetworkInfo, MaxNetworkResponseInfo {
    private static final Map<String, MaxServedAd> SERVED = new HashMap<>();
    /** What a load of a unit with no ad served gets. */
    public static final MaxError NO_FILL = new MaxError() {
        @Override public int getCode() { return 204; }
        @Override public String getMessage() { return "No fill"; }
    };
    private final String adUnitId;
    private final String networkName;
    private final String adapterClassName;
    private final String creativeId;
    public final String pageUrl;
    /** The server's answer for the ad as AppLovin keeps it: JSON of its creative and the page it shows. */
    public final JSONObject fullResponse;
    /** The network's view that shows a banner ad. */
    public Object adView;
    /** A native ad's fields and an ad's size, when the server gives them. */
    public MaxNativeAd nativeAd;
    public AppLovinSdkUtils.Size size;

    public MaxServedAd(String adUnitId, String networkName, String adapterClassName, String creativeId, String pageUrl) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.adapterClassName = adapterClassName;
        this.creativeId = creativeId;
        this.pageUrl = pageUrl;
        Map<String, String> response = new HashMap<>();
        response.put("creative_id", creativeId);
        response.put("html_url", pageUrl);
        this.fullResponse = new JSONObject(response);
    }

    /** Stand-in of the MAX server: the next load of the ad's unit gets this ad. */
    public static synchronized void serve(MaxServedAd ad) {
        SERVED.put(ad.adUnitId, ad);
    }

    /** The ad served for a load of adUnitId, or null (no fill). */
    public static synchronized MaxServedAd take(String adUnitId) {
        return SERVED.remove(adUnitId);
    }

    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getCreativeId() { return creativeId; }
    @Override public String getNetworkName() { return networkName; }
    @Override public String getNetworkPlacement() { return adUnitId; }
    @Override public String getPlacement() { return null; }
    /**
     * Revenue is always 0 and its precision always "undefined" in this stub, while MAX reports
     * each ad's impression revenue and how exact that figure is.
     */
    @Override public double getRevenue() { return 0; }
    @Override public String getRevenuePrecision() { return "undefined"; }
    @Override public String getAdReviewCreativeId() { return creativeId; }
    @Override public String getDspName() { return null; }
    @Override public String getDspId() { return null; }
    @Override public AppLovinSdkUtils.Size getSize() { return size; }
    @Override public MaxNativeAd getNativeAd() { return nativeAd; }

    /** The waterfall of this ad: its network, which loaded it. */
    @Override public MaxAdWaterfallInfo getWaterfall() { return () -> Collections.singletonList(this); }
    @Override public String getName() { return networkName; }
    @Override public String getAdapterClassName() { return adapterClassName; }
    @Override public AdLoadState getAdLoadState() { return AdLoadState.AD_LOADED; }
    @Override public MaxMediatedNetworkInfo getMediatedNetwork() { return this; }
    @Override public Bundle getCredentials() { return new Bundle(); }
}
