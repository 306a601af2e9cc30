// Stand-in of the Mintegral SDK's reward of a closed rewarded video (the Mintegral SDK is not served).
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() { return completeView; }
}
