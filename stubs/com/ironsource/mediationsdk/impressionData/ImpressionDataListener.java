// Stand-in of ironSource's impression listener (the ironSource SDK is not served).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
