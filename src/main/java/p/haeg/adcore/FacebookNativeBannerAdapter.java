/*
 * Describes a Facebook native banner ad to the monitoring layer. Identity fields come from the
 * wrapped AdInfo. The creative id and load handling go to a metadata extractor built from the
 * registry's Facebook NATIVE config with the FACEBOOK_NATIVE_BANNER_JSON reflection id. Ad tag,
 * label, container and SDK ad id are returned as null, and setActivity and onAdDisplayed do
 * nothing.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeBannerAdapter extends BaseNativeAd {

    public final AdInfo ad;
    public final MintegralNativeMetaDataExtractor facebookAd;

    public FacebookNativeBannerAdapter(AdInfo ad) {

        this.ad = ad;
        // The cast throws if the registry returns a different config type for FACEBOOK NATIVE; the
        // extractor is also given the mediator SDK from ad.getAdSdk().
        facebookAd = new MintegralNativeMetaDataExtractor((NativeAdNetworkConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.FACEBOOK, AdFormat.NATIVE), ad.getAdSdk(), AdFormat.NATIVE, ReflectionId.FACEBOOK_NATIVE_BANNER_JSON);
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object ad) {
        // The argument is ignored; the id comes from the extractor, which receives the loaded ad
        // through onAdLoaded.
        return facebookAd.getCreativeId();
    }

    @Override
    public AdFormatType getAdType() {
        return AdFormatType.NATIVE_BANNER_AD;
    }

    @Override
    public void release() {
        facebookAd.release();
    }

    @Nullable
    @Override
    public MetaDataExtractor2 getAdapter() {
        return facebookAd;
    }

    @Nullable
    @Override
    public String getSdkAdId() {
        return null;
    }

    @Nullable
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
    public String getAdLabel() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return null;
    }

    @NonNull
    @Override
    public AdAnalytics getAdSize() {
        // Size analytics are read from the wrapped AdInfo for the BANNER format.
        return ad.getAnalytics(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public AdSdk getMediatorSdk() {
        return ad.getAdSdk();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The loaded ad is wrapped weakly so the extractor does not hold it strongly; a null ad
        // gives an empty reference.
        facebookAd.onAdLoaded(new WeakReference<>(ad));
    }

    @Override
    public void onAdDisplayed() {
    }

    @NonNull
    @Override
    public String getMediatorName() {
        return ad.getMediatorName();
    }

    @Override
    public void destroy() {
        // Releases the extractor as release does, and also clears the wrapped AdInfo.
        facebookAd.release();
        ad.clear();
    }
}
