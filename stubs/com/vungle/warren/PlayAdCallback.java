// Stand-in of the Vungle (6.x) SDK's play callback (the Vungle SDK is not served).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface PlayAdCallback {
    void onAdStart(String id);

    void onAdEnd(String id, boolean completed, boolean isCTAClicked);

    void onAdEnd(String id);

    void onAdClick(String id);

    void onAdRewarded(String id);

    void onAdLeftApplication(String id);

    void onAdViewed(String id);

    void creativeId(String creativeId);

    void onError(String id, VungleException exception);
}
