// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;

/** The dialog that shows a Prebid MRAID interstitial. */
public class AdInterstitialDialog extends Dialog {
    public AdInterstitialDialog(Context context) {
        super(context);
    }
}
