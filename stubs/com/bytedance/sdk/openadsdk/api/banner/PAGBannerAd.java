// Stand-in of the Pangle SDK's banner ad (the Pangle SDK is not served): its banner view keeps the
// JSON the banner is served with and shows the page of its markup and a video view.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView;

import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd extends PangleAd {
    private final BannerView bannerView;

    /** The banner's view: the page of its markup and its video view, beside the JSON the banner was served with. */
    static final class BannerView extends FrameLayout {
        private final String materialMeta;
        private final WebView webView;
        private final ExpressVideoView videoView;

        BannerView(Context context, String materialMeta, WebView webView) {
            super(context);
            this.materialMeta = materialMeta;
            this.webView = webView;
            videoView = new ExpressVideoView(context);
            addView(webView);
            addView(videoView);
        }
    }

    public PAGBannerAd(Context context, String slotId, String materialMeta, WebView page) {
        super(tagOf(slotId));
        bannerView = new BannerView(context, materialMeta, page);
    }

    private static Map<String, Object> tagOf(String slotId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("tag_id", slotId);
        return extras;
    }

    public View getBannerView() {
        return bannerView;
    }
}
