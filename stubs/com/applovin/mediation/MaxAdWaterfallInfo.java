// Stand-in of AppLovin MAX's waterfall of one load (the AppLovin SDK is not served).
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
