/*
 * Monitors a banner for AdSdk.VUNGLE. The constructor sets up features, loads the banner config
 * from AdNetworkRegistry, then calls loadAd. When an ad loads, its WebView is attached to the
 * blocker. On the reflection path, the ad object's URLs are also extracted and checked against the
 * blocker's current WebView.
 */
package p.haeg.adcore;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.view.VungleBannerView;

import java.lang.ref.WeakReference;
import java.util.Set;

public class VungleBannerPlayer extends AdNetworkBase {

    public AdNetworkBannerConfig vungleBannerConfig;

    public VungleBannerPlayer(@NonNull AdNetworkParams params) {
        super(params, new FeatureManager(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.VUNGLE,
                AdFormat.BANNER,
                (String) null,
                false,
                null
        )), true);
        // loadConfig runs before loadAd so vungleBannerConfig is already set when bindAd or
        // onAdLoaded read it.
        loadConfig();
        loadAd(params.getAdView(), params.getMediatorExtraData(), null, new DefaultDataEnricher());
    }

    @Override
    public void bindAd(Object networkData, AdInfo adInfo) {
        ad = new BannerAdapter(networkData, adInfo, vungleBannerConfig);
    }

    public void refreshConfig() {
        loadConfig();
    }

    public final void loadConfig() {
        this.vungleBannerConfig = (AdNetworkBannerConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.VUNGLE, AdFormat.BANNER);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // A VungleBannerView is searched directly for its WebView, and no URL extraction follows.
        // Any other object goes through the reflection lookup below.
        if (adObject instanceof VungleBannerView) {
            blocker.attachWebView(WebViewUtils.findWebView((VungleBannerView) adObject));
        } else {
            // The web view is looked up inside the ad object
            WebView view = (WebView) ReflectionUtils.find(ReflectionId.VUNGLE_BANNER_WEBVIEW, WebView.class, adObject, vungleBannerConfig.getWebViewConfig().getActualMd(ad.getAdNetwork(), AdFormat.BANNER));
            // When the lookup finds nothing, neither the blocker nor URL extraction is involved
            // for this load.
            if (view != null) {
                blocker.attachWebView(view);
                // URL extraction starts only once the web view has
                // been located and tracked.
                UrlExtractor.extract(adObject, vungleBannerConfig.getViewConfig().getActualMd(ad.getAdNetwork(), AdFormat.BANNER), result -> onUrlsExtracted((Set<String>) result));
            }
        }
    }

    /** URLs found in the banner object are judged as loaded by its WebView. */
    public void onUrlsExtracted(Set<String> urls) {
        // The WebView is read from the blocker's page inspector when the callback runs. It is
        // wrapped weakly and passed with the extracted urls to isWebViewBlocked.
        isWebViewBlocked(new WeakReference<>(blocker.getPageInspector().currentWebView()), urls);
    }
}
