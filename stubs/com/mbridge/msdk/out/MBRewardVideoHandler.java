// Stand-in of the Mintegral SDK's rewarded video handler (the Mintegral SDK is not served): loads
// the campaign (its JSON) it is given and tells its listener of the load, show, click and close.
package com.mbridge.msdk.out;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private String campaign;

    public MBRewardVideoHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load(String campaignJson) {
        campaign = campaignJson;
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    public void show() {
        listener.onAdShow(ids);
    }

    public void click() {
        listener.onVideoAdClicked(ids);
    }

    public void close() {
        listener.onVideoComplete(ids);
        // Every close reports a completed video and a granted reward, even without show, whereas
        // Mintegral's reward depends on the video being watched.
        listener.onAdClose(ids, new RewardInfo(true));
    }
}
