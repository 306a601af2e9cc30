// Stand-in of AppLovin MAX's mediated network (the AppLovin SDK is not served).
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();

    String getAdapterClassName();
}
