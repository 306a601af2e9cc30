/*
 * Tracks one UnityAds interstitial by adding a listener to UnityAds in onStart and removing it in
 * releaseAdapter. Each callback acts only when its placement id matches the wrapped ad's surfacing
 * id, ignoring case. A ready event creates a fresh load result and reports it loaded. A start
 * event reports it displayed, first creating it and reporting loaded if no result exists yet. A
 * finish event reports closed on the existing result.
 */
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
		initAd();
	}

	@Nullable
	@Override
	public Object getAdObject() {
		// adObject is a holder; this returns null when the holder is unset or holds nothing.
		return adObject != null ? adObject.get() : null;
	}

	@Override
	public void stopTracking() {
	}

	@Override
	public void clearData() {
	}

	@NonNull
	public AdInfo buildAdInstance(UnityInterstitialAd object, String uniqueId, Object paramsToBuild) {
		AdInfo adInfo = new AdInfo(AdSdk.UNITY, object, AdFormat.INTERSTITIAL, object.getSurfacingId());
		return adInfo;
	}

	/**
	 * Kept as a field so the very instance added in onStart is the one passed to removeListener.
	 */
	public final UnityAdsListener adsListener = new UnityAdsListener();

	@Override
	public void onStart() {
		UnityAds.addListener(adsListener);
	}

	@Override
	public void onReset() {

	}

	@Override
	public void releaseAdapter() {
		// The same listener instance added in onStart is removed here, before the base release;
		// without this, this adapter would keep receiving UnityAds events.
		UnityAds.removeListener(adsListener);
		super.releaseAdapter();
	}

	public class UnityAdsListener implements IUnityAdsListener {

		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
			// UnityAds calls this for every placement, so the id check keeps other ads' finishes
			// from closing this one.
			if (placementId.equalsIgnoreCase(adObject.get().getSurfacingId())) {
				if (adapter != null) {
					adapter.onAdClosed();
				}
			}
		}

		@Override
		public void onUnityAdsReady(String placementId) {
			// Each matching ready event replaces adapter with a new load result.
			if (placementId.equalsIgnoreCase(adObject.get().getSurfacingId())) {
				adapter = new UnityAdLoadResult(new AdNetworkParams(reporter, buildAdInstance(adObject.get(), null, null), adObject.get(), eventDispatcher, listener, null, null, null, config));
				adapter.onAdLoaded(adObject.get());
			}
		}

		@Override
		public void onUnityAdsStart(String placementId) {
			if (placementId.equalsIgnoreCase(adObject.get().getSurfacingId())) {
				// A start with no earlier ready event builds the result here and fires loaded
				// before displayed, keeping the load, display order.
				if (adapter == null) {
					adapter = new UnityAdLoadResult(new AdNetworkParams(reporter, buildAdInstance(adObject.get(), null, null), adObject.get(), eventDispatcher, listener, null, null, null, null));
					adapter.onAdLoaded(adObject.get());
					adapter.onAdDisplayed(adObject.get());
				} else {
					adapter.onAdDisplayed(adObject.get());
				}
			}
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

		}
	}


}
