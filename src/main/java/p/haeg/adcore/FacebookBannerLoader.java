/*
 * Wraps a Facebook banner AdView so that its load callbacks pass through internalListener before
 * they reach the publisher's AdListener from the mediation params. On a load of the tracked ad, it
 * drops any previous adapter, builds a Facebook banner adapter from an AdInfo made by
 * createAdData, hands it the loaded view, and only then tells the publisher. Error, click and
 * impression callbacks are forwarded unchanged whenever a publisher listener is set.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerLoader extends AdAdapterBase<AdView> {

    public final AdListener listener;

    public final AdListener internalListener;

    public FacebookBannerLoader(@NonNull final MediationParams mediationParams) {
        super(mediationParams);
        // internalListener is built before listener is assigned, but its methods read the field
        // only when a callback fires, by which time the constructor has set it.
        internalListener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onError(ad, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for any ad other than the tracked view returns here, so the
                // publisher's onAdLoaded is not called for it either.
                if (ad == null || !ad.equals(adObject.get())) {
                    return;
                }
                // The old adapter is released before the new one is assigned, so at most one
                // adapter follows this banner.
                releaseAdapter();
                adapter = AdAdapterFactory.createBannerAdapter(AdSdk.FACEBOOK, ad.getPlacementId(), true, AdSdk.FACEBOOK.getLowerCaseName(), new AdNetworkParams(reporter,
                        createAdData(adObject.get(), null, null), adObject.get(), eventDispatcher, mediationParams.getPublisherEvents(),null,null,null, config));
                // The adapter sees the load before the publisher does, because the publisher
                // listener is called after it.
                adapter.onAdLoaded(adObject.get());
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) {
                    listener.onLoggingImpression(ad);
                }
            }
        };
        // The cast fails with ClassCastException if the mediation params carry a listener of any
        // other type; a null listener is allowed and every forward checks for it.
        listener = (AdListener) mediationParams.getAdListener();
        initAd();
    }

    @Override
    @Nullable
    public Object getAdLoadListener() {
        // The SDK is given internalListener, not the publisher's listener, so each event can be
        // seen here first.
        return internalListener;
    }

    @NonNull
    public AdInfo createAdData(AdView ad, String key, Object user_info) {
        // key and user_info are ignored; the placement id comes from the view itself.
        return new AdInfo(AdSdk.FACEBOOK, ad, AdFormat.BANNER, ad.getPlacementId());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObject.get();
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }
}
