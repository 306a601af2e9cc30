/*
 * Connects GAM banner ads to the shared network base. The constructor builds a banner feature
 * manager, caches the GAM banner config from the registry, and starts loading the host's ad view.
 * Loaded ads are wrapped together with that config, and the banner's WebView is found by
 * reflection and handed to the blocker.
 */
package p.haeg.adcore;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class GamBannerAdapter extends AdNetworkBase {
    public GamManager gamManager;

    public GamBannerAdapter(@NonNull AdNetworkParams params) {
        super(params, new FeatureManager(new FeaturesParams(params.getEventBus(),
                params.getScope(),
                AdSdk.GAM,
                AdFormat.BANNER,
                (String) null,
                false,
                null)), false);
        // Must run before loadAd so gamManager is set by the time callbacks can fire.
        refreshManager();
        loadAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAd(Object o, AdInfo adInfo) {
        ad = new GamBannerAd(o, adInfo, gamManager);
    }

    @Override
    public void pause() {
        // Re-reads the config on pause, so later binds and WebView lookups use the registry's
        // current value.
        refreshManager();
    }

    public final void refreshManager() {
        gamManager = (GamManager) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // this.ad is the field bindAd assigns, not the raw ad parameter that is searched; its
        // network and the banner format choose the search depth.
        blocker.attachWebView((WebView) ReflectionUtils.find(ReflectionId.GAM_BANNER_WEBVIEW, WebView.class, ad,
                gamManager.getDepthConfig().getActualMd(this.ad.getAdNetwork(), AdFormat.BANNER)));
    }
}
