/*
 * Wraps a Vungle interstitial's play callbacks so the ad can be tracked. playCallback is the
 * listener handed out by getAdLoadListener. Its end, click and start events update the current
 * load result, held in adapter; each event except creativeId is then forwarded to the publisher's
 * own PlayAdCallback, taken from the params. onAdStart replaces the load result with a new one and
 * reports display. Error, left-application, rewarded and viewed events are only forwarded.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialAdapter extends AdAdapterBase<VungleInterstitialAd> {


	public final PlayAdCallback callbackDelegate;

	public VungleInterstitialAdapter(@NonNull final MediationParams params) {
		super(params);
		// The cast requires the params' ad listener to be a PlayAdCallback or null; any other type
		// throws ClassCastException here.
		this.callbackDelegate = (PlayAdCallback) params.getAdListener();
		initAd();
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onReset() {

	}

	@NonNull
	@Override
	public Object getAdLoadListener() {
		// Hands out the wrapper rather than the publisher callback, so every play event passes
		// through tracking before it is forwarded.
		return playCallback;
	}

	@Override
	public Object getAdObject() {
		return adObject != null ? adObject.get() : null;
	}

	@Override
	public void stopTracking() {
	}

	@Override
	public void clearData() {
	}

	@NonNull
	public AdInfo buildAdInstance(VungleInterstitialAd object, String uniqueId, Object paramsToBuild) {
		return new AdInfo(AdSdk.VUNGLE, object, AdFormat.INTERSTITIAL, object.getPlacementReferenceId());
	}

	/**
	 * Both onAdEnd overloads close the current result in the same way, and only then forward to
	 * the publisher callback.
	 */
	public final PlayAdCallback playCallback = new PlayAdCallback() {
		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
			if (adapter != null) {
				adapter.onAdClosed();
			}

			if (callbackDelegate != null) {
				callbackDelegate.onAdEnd(id, completed, isCTAClicked);
			}
		}

		@Override
		public void onAdEnd(String id) {
			if (adapter != null) {
				adapter.onAdClosed();
			}

			if (callbackDelegate != null) {
				callbackDelegate.onAdEnd(id);
			}
		}

		@Override
		public void creativeId(String creativeId) {

		}

		@Override
		public void onError(String s, VungleException e) {
			if (callbackDelegate != null) {
				callbackDelegate.onError(s, e);
			}
		}

		@Override
		public void onAdClick(String id) {

			if (adapter != null) {
				// A click before any onAdStart finds adapter null, so it is forwarded but not
				// tracked.
				adapter.onAdClicked();
			}

			if (callbackDelegate != null) {
				callbackDelegate.onAdClick(id);
			}
		}

		@Override
		public void onAdLeftApplication(String id) {
			if (callbackDelegate != null) {
				callbackDelegate.onAdLeftApplication(id);
			}
		}

		@Override
		public void onAdRewarded(String id) {
			if (callbackDelegate != null) {
				callbackDelegate.onAdRewarded(id);
			}
		}

		@Override
		public void onAdStart(String id) {
			// Each start builds a new load result and replaces any earlier one, so later end and
			// click events go to this newest result.
			adapter = new VungleAdLoadResult(new AdNetworkParams(reporter, buildAdInstance(adObject.get(), null, null), adObject.get(), eventDispatcher, listener, null, null, null, config));
			adapter.onAdDisplayed(adObject.get());
			if (callbackDelegate != null) {
				callbackDelegate.onAdStart(id);
			}
		}

		@Override
		public void onAdViewed(String id) {
			if (callbackDelegate != null) {
				callbackDelegate.onAdViewed(id);
			}
		}
	};

}
