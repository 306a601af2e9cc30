// Stand-in for the DT Exchange (Fyber Marketplace) SDK's ad spot registry (com.fyber:marketplace-sdk, not served here): the spots it keeps.
package com.fyber.inneractive.sdk.external;

import java.util.ArrayList;
import java.util.List;

public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();
    public final List<Object> spots = new ArrayList<>();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }
}
