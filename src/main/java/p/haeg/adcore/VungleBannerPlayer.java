package p.haeg.adcore;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.view.VungleBannerView;

import java.util.Set;

public class VungleBannerPlayer extends AdNetworkBase {

    public VungleBannerConfig vungleBannerConfig;

    /**
     * Registers as a Vungle banner with no activity name, no player config, and the extra flag set
     * to true.
     */
    public VungleBannerPlayer(@NonNull AdNetworkParams params) {
        super(params, new FeatureManager(new FeaturesParams(
                params.getMediation(),
                params.getEventsBridge(),
                AdSdk.VUNGLE,
                AdFormat.BANNER,
                null,
                false,
                null
        )), true);
        // Config must be loaded before initialize, because the handler it creates receives
        // vungleBannerConfig.
        loadConfig();
        initialize(params.getAdObject(), params.getAdInfo(), null, new ParamsDataEnricher());
    }

    @Override
    public void createAdHandler(Object networkData, AdInfo adInfo) {
        adapter = new BannerAdapter(networkData, adInfo, vungleBannerConfig);
    }

    @Override
    public void refreshConfig() {
        loadConfig();
    }

    public final void loadConfig() {
        this.vungleBannerConfig = (VungleBannerConfig) AdNetworkRegistry.getInstance().getConfig(AdSdk.VUNGLE, AdFormat.BANNER);
    }

    /**
     * A direct VungleBannerView is tracked at once; any other object is searched for its WebView,
     * and URLs are extracted only after that view is found.
     */
    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        if (adObject instanceof VungleBannerView) {
            viewTracker.track((VungleBannerView) adObject);
        } else {
            // The web view is looked up asynchronously inside the ad object
            ReflectionUtils.findObjectAsync(ReflectionId.VUNGLE_BANNER_WEBVIEW, WebView.class, adObject, vungleBannerConfig.getWebViewConfig().getActualMd(adapter.getSdk(), AdFormat.BANNER), view -> {
                viewTracker.track(view);
                // URL extraction runs inside the callback so it starts only once the web view has
                // been located and tracked.
                UrlExtractor.extractUrls(adObject, vungleBannerConfig.getUrlConfig().getActualMd(adapter.getSdk(), AdFormat.BANNER), result -> onUrlsExtracted((Set<String>) result));
            });
        }
    }
}
