/*
 * Routes a reflection lookup result by classId. A value of 0 stores the result as a Unity rewarded
 * cid through applyCid. Any other value treats the target as a Prebid interstitial network and the
 * result as its displayed dialog.
 */
package p.haeg.adcore;

import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog;

public final class ReflectionCallbackImpl implements ReflectionCallback {
    public final Object target;
    public final int classId;

    @Override
    public final void onResult(Object result) {
        switch(this.classId) {
            case 0:
                ((UnityRewardedAd)this.target).applyCid((ExtractedValue<?>) result);
                break;
            default:
                PrebidInterstitialAdNetwork.onDialogDisplayed((PrebidInterstitialAdNetwork)this.target, (AdInterstitialDialog) result);
        }

    }

    public ReflectionCallbackImpl(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }
}
