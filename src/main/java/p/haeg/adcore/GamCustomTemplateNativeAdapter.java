/*
 * Native adapter for GAM custom-template ads. It forwards creative id, data collection, load and
 * release calls to a GamNativeMetaDataExtractor built from the AdMob/GAM reflection ids, and reads
 * ad unit, placement, analytics and mediator details from the AdInfo it is given. Many of the
 * optional getters return null and several callbacks do nothing.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamCustomTemplateNativeAdapter extends BaseNativeAd {

	public final AdSdk adSdk;
	public final GamNativeMetaDataExtractor nativeHelper;
	public final AdInfo adWrapper;

	/**
	 * The extractor is created once, keyed to the ad's mediation SDK and the NATIVE format, and
	 * the reflection ids choose which fields it reads.
	 */
	public GamCustomTemplateNativeAdapter(AdSdk adSdk, AdInfo adWrapper, AdmobGamNativeAdReflectionIds bannerConfig) {
		super();
		this.adSdk = adSdk;
		this.adWrapper = adWrapper;
		this.nativeHelper = new GamNativeMetaDataExtractor(adWrapper.getMediationSdk(), AdFormat.NATIVE, bannerConfig);
	}

	@NonNull
	@Override
	public String getCreativeId(@Nullable Object object) {
		return nativeHelper.getCreativeId(object);
	}

	@Override
	public AdFormatType getAdType() {
		// The video variant is reported only when the extractor has seen a video, so the result
		// can change after data is collected.
		return nativeHelper.hasVideo() ? AdFormatType.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdFormatType.NATIVE_CUSTOM_TEMPLATE_AD;
	}

	public void collectData() {
		nativeHelper.collectData();
	}

	@Nullable
	@Override
	public MetaDataExtractor2 getAdapter() {
		return nativeHelper;
	}

	@NonNull
	@Override
	public String getAdUnitId() {
		return adWrapper.getAdUnitId();
	}

	@Nullable
	public String getPlacementId() {
		return adWrapper.getPlacementId();
	}

	/**
	 * Returns GAM regardless of the adSdk passed to the constructor.
	 */
	@NonNull
	@Override
	public AdSdk getSdk() {
		return AdSdk.GAM;
	}

	@Nullable
	@Override
	public ViewGroup getAdContainer() {
		return null;
	}


	@NonNull
	@Override
	public AdAnalytics getAdSize() {
		return adWrapper.getAnalytics(AdFormat.NATIVE);
	}

	@Nullable
	@Override
	public AdSdk getMediatorSdk() {
		return adWrapper.getMediationSdk();
	}

	@Override
	public void onAdLoaded(@Nullable Object ad) {
		// The loaded ad is handed over inside a WeakReference, so the extractor does not keep the
		// ad object from being garbage collected.
		nativeHelper.onAdLoaded(new WeakReference<Object>(ad));
	}

	@Override
	public void setActivity(Activity activity) {
		//unused
	}

	/**
	 * Releases the extractor and then clears the shared AdInfo. The adapter should not be used for
	 * data afterwards.
	 */
	@Override
	public void release() {
		nativeHelper.release();
		adWrapper.clear();
	}

	@Nullable
	public String getPrimaryValue() {
		return null;
	}

	@Nullable
	public String getSecondaryValue() {
		return null;
	}

	@Override
	public void destroy() {
		//unused
	}

	@Nullable
	@Override
	public String getAdTag() {
		return null;
	}

	@Nullable
	@Override
	public String getSdkAdId() {
		return null;
	}

	@NonNull
	@Override
	public String getMediatorName() {
		return adWrapper.getMediatorName();
	}

	@Nullable
	@Override
	public String getAdLabel() {
		return null;
	}

	@Override
	public void onAdDisplayed() {
	}
}
