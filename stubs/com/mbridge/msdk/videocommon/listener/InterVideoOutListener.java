// Stand-in of the Mintegral SDK's interstitial video listener (the Mintegral SDK is not served).
package com.mbridge.msdk.videocommon.listener;

import com.mbridge.msdk.out.MBridgeIds;

public interface InterVideoOutListener {
    void onAdClose(String message, MBridgeIds ids, Object rewardInfo);
}
