// Stand-in of the Audience Network SDK's banner view (not served): the view AdMob keeps when
// Facebook serves its banner.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
