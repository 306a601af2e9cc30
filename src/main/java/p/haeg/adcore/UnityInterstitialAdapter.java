package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.unity.interstitial.UnityInterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAdapter extends AdAdapterBase<UnityInterstitialAd> {

	public UnityInterstitialAdapter(@NonNull final MediationParams params) {
		super(params);
		// initialize runs after super, once the base state from params is set.
		initialize();
	}

	@Nullable
	@Override
	public Object getAdData() {
		return null;
	}

	@NonNull
	@Override
	public AdInfo buildAdInstance(UnityInterstitialAd object, String uniqueId, Object paramsToBuild) {
		AdInfo adInfo = new AdInfo(AdSdk.UNITY, object, AdFormat.INTERSTITIAL, object.getSurfacingId());
		adInfo.setUniqueId(uniqueId);
		return adInfo;
	}

	public final UnityAdsListener adsListener = new UnityAdsListener();

	@Override
	public void addAdListener() {
		UnityAds.addListener(adsListener);
	}

	@Override
	public void onCleanup() {

	}

	@Override
	public void release() {
		// The listener is removed before base release so no Unity events arrive after cleanup.
		UnityAds.removeListener(adsListener);
		super.release();
	}

	public class UnityAdsListener implements IUnityAdsListener {

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
			// Events from every Unity placement reach this shared listener, so each one is
			// filtered by the loaded ad's surfacing id, ignoring case.
			if (placementId.equalsIgnoreCase(adView.get().getSurfacingId())) {
				if (adHandler != null) {
					adHandler.onAdClosed();
					adHandler.onStop();
				}
			}
		}

		@Override
		public void onUnityAdsReady(String placementId) {
			// Each matching ready event replaces adHandler with a new load result.
			if (placementId.equalsIgnoreCase(adView.get().getSurfacingId())) {
				onLoadFinished();
				adHandler = new UnityAdLoadResult(new AdLoadResultParams(mediationContext, buildAdInstance(adView.get(), null, null), adView.get(), adSettings, ahListener, null, null, null, displayConfig));
				adHandler.onAdLoaded(adView.get());
			}
		}

		@Override
		public void onUnityAdsStart(String placementId) {
			if (placementId.equalsIgnoreCase(adView.get().getSurfacingId())) {
				// If start arrives with no earlier ready event, a handler is created and marked
				// loaded before being marked displayed. It gets no display config.
				if (adHandler == null) {
					adHandler = new UnityAdLoadResult(new AdLoadResultParams(mediationContext, buildAdInstance(adView.get(), null, null), adView.get(), adSettings, ahListener, null, null, null, null));
					adHandler.onAdLoaded(adView.get());
					adHandler.onAdDisplayed(adView.get());
				} else {
					adHandler.onAdDisplayed(adView.get());
				}
			}
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

		}
	}


}
