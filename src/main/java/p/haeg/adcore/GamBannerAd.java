/*
 * Tracks one loaded GAM banner and resolves its creative id. The banner is held only weakly, and
 * metadata extraction runs against that reference when the ad loads. The creative id comes first
 * from the network observer data captured on load; if that is empty, getCreativeId asks GamManager
 * for the raw ad response and pulls the id out with the configured regex. The result is cached
 * until release clears it.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamBannerAd extends AdPlayerBase {

    public final WeakReference<Object> viewRef;
    public final AdInfo adWrapper;
    public final GamMetaDataExtractor tracker;
    public String resolvedAdId;
    public final GamManager parserConfig;

    public GamBannerAd(Object banner, AdInfo adWrapper, GamManager parserConfig) {
        this.viewRef = new WeakReference<Object>(banner);
        this.adWrapper = adWrapper;
        this.parserConfig = parserConfig;
        // The extractor is bound to the JSON reflection id for GAM banners and to the wrapper's
        // mediation SDK.
        this.tracker = new GamMetaDataExtractor(parserConfig, adWrapper.getMediationSdk(), AdFormat.BANNER, ReflectionId.GAM_BANNER_JSON);
    }

    @Override
    public void onAdLoaded(@Nullable Object banner) {
        if (tracker != null) {
            tracker.extractMetaData(viewRef);
        }
        // This may leave resolvedAdId null or empty, and in that case getCreativeId falls back to
        // parsing the ad response.
        resolvedAdId = adWrapper.getNetworkObserverData(getMediationSdk(), getAdSdk());
    }

    @Override
    public void release() {
        // Only a ViewGroup has its hierarchy listener removed and its reference cleared; any other
        // banner object stays referenced.
        if (viewRef.get() != null) {
            if (viewRef.get() instanceof ViewGroup) {
                ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
                viewRef.clear();
            }
        }
        // Clearing the cached id makes a later getCreativeId parse the ad response again.
        resolvedAdId = null;
        adWrapper.clear();
    }

    public void setupListeners() {

    }

    public void clear() {

    }

    @Nullable
    public String getLoadedAdId() {
        return null;
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Nullable
    @Override
    public MetaDataExtractor2<?> getMetaDataExtractor() {
        return tracker;
    }

    @Nullable
    public String getTrackerId() {
        if (tracker != null) {
            return tracker.getTrackerId();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        return adWrapper.getAdView() instanceof ViewGroup ? (ViewGroup) adWrapper.getAdView() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @NonNull
    @Override
    public AdAnalytics getAnalytics() {
        return adWrapper.getAnalytics(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getMediationSdk();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object force) {
        // An empty cached id is treated like a missing one, so the ad response is parsed again.
        if (!TextUtils.isEmpty(resolvedAdId)) {
            return resolvedAdId;
        }
        // force is handed to GamManager unchanged.
        String adId = parserConfig.getAdResponse(force, getMediationSdk(), AdFormat.BANNER);
        if (adId != null) {
            resolvedAdId = extractAdId(adId);
            return resolvedAdId;
        }
        return resolvedAdId;
    }

    // Returns the value after '=' in the first match of the configured pattern
    @Nullable
    public final String extractAdId(@NonNull String html) {
        // The pattern is compiled from the current config on every call, so a config change takes
        // effect on the next lookup.
        Pattern pattern = Pattern.compile(parserConfig.getConfig().getReg());
        Matcher matcher = pattern.matcher(html);
        // For a match such as "id=abc" this returns "abc"; a match with no value after '=' gives
        // null.
        String[] parts = matcher.find() && matcher.group(0) != null ? matcher.group(0).split("=") : null;
        // Only the second piece is kept: a match "k=a=b" splits into three parts and yields "a".
        return parts != null && parts.length > 1 ? parts[1] : null;
    }
}
