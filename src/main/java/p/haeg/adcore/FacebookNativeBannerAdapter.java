package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Container for a native banner. Creative and network ids come from the FacebookAd extractor, and
 * placement and unit ids come from the AdInfo.
 */
public class FacebookNativeBannerAdapter extends AdContainerBase {

    public final AdInfo ad;
    public final FacebookAd facebookAd;

    public FacebookNativeBannerAdapter(AdInfo ad) {

        this.ad = ad;
        // Extraction uses the native format and the native-banner reflection id.
        facebookAd = new FacebookAd(ad.getAdSdk(), AdFormat.NATIVE, ReflectionId.FACEBOOK_NATIVE_BANNER_JSON);
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object ad) {
        return facebookAd.getCreativeId();
    }

    @Override
    public AdFormatType getType() {
        return AdFormatType.NATIVE_BANNER_AD;
    }

    @Override
    public void release() {
        facebookAd.clear();
    }

    @Nullable
    @Override
    public AdMetaDataExtractor getAdView() {
        return facebookAd;
    }

    @Nullable
    @Override
    public String getAdNetworkId() {
        return facebookAd.getNetworkId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return ad.getPlacementId();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdTag() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @Nullable
    @Override
    public String getContainerId() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @NonNull
    @Override
    public AdAnalytics getAdFormatInfo() {
        return ad.getAdAnalytics(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public AdSdk getAdSdkValue() {
        return ad.getAdSdk();
    }

    @Override
    public void onShow(Activity activity) {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Only a weak reference is kept, so the loaded ad object can still be collected.
        facebookAd.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void onHide() {
    }

    @Override
    public void destroy() {
        facebookAd.destroy();
        ad.release();
    }
}
