/*
 * Player-side view of a Facebook banner. It holds a weak reference to the ad and its AdInfo.
 * onAdLoaded pulls a metadata JSON from the ad, guided by the Facebook banner config's data
 * settings. The markup, observer data and request id getters read that JSON, while ids, analytics
 * and the view come from AdInfo. refreshConfig reloads the config from the registry, and release
 * clears the references.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookBannerAdapter extends AdPlayerBase {

    /**
     * Null until onAdLoaded and again after release. Each getter that reads it checks for null
     * first.
     */
    public JSONObject adMetadata;
    public FacebookBannerConfig bannerAdapter;
    /**
     * A weak reference, so this adapter does not keep the banner object alive.
     */
    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;

    public FacebookBannerAdapter(Object adObject,
                          AdInfo adInfo) {
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;
        initBannerAdapter();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Extracts from the weakly held ad, which may be null if it has been collected. The
        // settings come from the current bannerAdapter.
        adMetadata = FacebookJsonBuilder.extractJson(ReflectionId.FACEBOOK_BANNER_JSON, adRef.get(),
                bannerAdapter.getDataConfig().getMe(),
                bannerAdapter.getDataConfig().getKeys(),
                bannerAdapter.getDataConfig().getActualMd(getMediationSdk(), AdFormat.BANNER));
    }

    @Override
    public void release() {
        adRef.clear();
        adMetadata = null;
        // adInfo is final, so it is cleared in place rather than replaced.
        adInfo.clear();
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return null;
    }

    @Nullable
    @Override
    public String getAdId() {
        return adInfo.getAdId();
    }

    @NonNull
    @Override
    public AdAnalytics getAnalytics() {
        return adInfo.getAnalytics(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public String getMarkup() {
        String expectedBannerMarkupSha;
        expectedBannerMarkupSha = null;
        if (adMetadata != null) {
            // optString returns "" for a missing key. The result is null only when there is no
            // metadata.
            expectedBannerMarkupSha = adMetadata.optString("markup");
        }

        return expectedBannerMarkupSha;
    }

    @NonNull
    @Override
    public String getObserverData(@Nullable Object bannerView) {
        String networkObserverData = "";
        // AdInfo's observer data takes priority. Otherwise "ct" from the metadata is used, and ""
        // when neither exists; for example, no AdInfo data and no metadata gives "".
        if (!TextUtils.isEmpty(adInfo.getNetworkObserverData(getMediationSdk(), getAdSdk()))) {
            networkObserverData = adInfo.getNetworkObserverData(getMediationSdk(), getAdSdk());
        } else {
            if (adMetadata != null) {
                networkObserverData = adMetadata.optString("ct");
            }
        }
        return networkObserverData;
    }

    @Nullable
    @Override
    public String getRequestId() {
        String reqId = null;
        if (adMetadata != null) {
            // Like getMarkup, this gives "" for a missing key and null only when there is no
            // metadata.
            reqId = adMetadata.optString("request_id");
        }
        return reqId;
    }

    @Override
    public void refreshConfig() {
        // Re-reads the registry so the next onAdLoaded uses the current config.
        initBannerAdapter();
    }

    public final void initBannerAdapter() {
        bannerAdapter = (FacebookBannerConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.FACEBOOK, AdFormat.BANNER);
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Nullable
    @Override
    public ViewGroup getAdViewGroup() {
        ViewGroup playerParent = null;
        // instanceof is false for null, so a missing or non-ViewGroup view gives null.
        if (adInfo.getAdView() instanceof ViewGroup) {
            playerParent = (ViewGroup) adInfo.getAdView();
        }
        return playerParent;
    }

    @Override
    public void onAdDismissed() {

    }

}
