// Stand-in of the Chartboost SDK's banner view (the Chartboost SDK is not served): the view AdMob keeps when Chartboost serves its banner.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }
}
