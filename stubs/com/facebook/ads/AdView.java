// Stand-in for the Meta Audience Network SDK (com.facebook.android:audience-network-sdk, not served here): only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An Audience Network banner: the view its ad renders in, of one placement (the view AdMob keeps when Facebook serves its banner). */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
