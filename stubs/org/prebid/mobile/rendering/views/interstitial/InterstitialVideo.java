// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.views.interstitial;

import android.app.Dialog;
import android.content.Context;

/** The dialog that plays a Prebid VAST interstitial or rewarded video. */
public class InterstitialVideo extends Dialog {
    public InterstitialVideo(Context context) {
        super(context);
    }
}
