package p.haeg.adcore;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Banner adapter for GAM that looks up the ad's WebView once the banner loads.
 */
public class GamBannerAdapter extends AdNetworkBase {
    public GamManager gamManager;

    public GamBannerAdapter(@NonNull AdNetworkParams params) {
        super(params, new AdConfig(new AdConfigParams(params.getAdObject(),
                params.getAdListener(),
                AdSdk.GAM,
                AdFormat.BANNER,
                null,
                false,
                null)), false);
        // Must run before initialize so gamManager is set by the time callbacks can fire.
        refreshManager();
        initialize(params.getPublisherListener(), params.getEventsListener(), null, new AdDataFactoryParams());
    }

    @Override
    public void onAdViewCreated(Object o, AdInfo adInfo) {
        bannerAd = new GamBannerAd(o, adInfo, gamManager);
    }

    /**
     * Configuration is fetched again on each refresh so later loads use the current depth
     * settings.
     */
    @Override
    public void onRefresh() {
        refreshManager();
    }

    public final void refreshManager() {
        gamManager = (GamManager) ConfigManager.getInstance().getMediationConfig(AdSdk.GAM, AdFormat.BANNER);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // The search depth comes from the current GAM config for this banner's network; gamManager
        // and bannerAd must both be set by now.
        ReflectionUtils.findView(WebViewType.GAM_BANNER_WEBVIEW, WebView.class, ad,
                gamManager.getDepthConfig().getActualMd(bannerAd.getAdNetwork(), AdFormat.BANNER),
                this.listener::onWebViewFound);
    }
}
