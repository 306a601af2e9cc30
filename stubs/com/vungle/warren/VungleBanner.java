// Stand-in of the Vungle (6.x) SDK's banner (the Vungle SDK is not served): plays an Advertisement
// of its placement in a VungleBannerView (on the given page) and tells the PlayAdCallback.
package com.vungle.warren;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vungle.warren.model.Advertisement;
import com.vungle.warren.ui.view.VungleBannerView;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private Advertisement advertisement;
    private VungleBannerView bannerView;
    private PlayAdCallback callback;

    public VungleBanner(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void playAd(Advertisement advertisement, WebView page, PlayAdCallback callback) {
        this.advertisement = advertisement;
        this.callback = callback;
        bannerView = new VungleBannerView(getContext(), advertisement, page);
        addView(bannerView);
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
    }

    @Override
    public boolean performClick() {
        callback.onAdClick(placementId);
        return super.performClick();
    }

    public void destroyAd() {
        removeAllViews();
        callback.onAdEnd(placementId);
    }
}
