/*
 * Adapts a banner ad by putting its own PlayAdCallback in front of the listener supplied in the
 * mediation params. Each callback is forwarded to that external listener when one is present.
 * onAdStart also replaces the current player with a new one for the started placement and tells it
 * the ad loaded. The one-argument onAdEnd reports the close to the player before forwarding.
 * getAdLoadListener returns this internal callback, not the external one.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class VungleBannerAdapter extends AdAdapterBase<VungleBanner> {

    /**
     * Reads externalCallback only inside callbacks; the constructor assigns it before initAd, so
     * even callbacks fired from initAd see it.
     */
    public final PlayAdCallback playAdCallback = new PlayAdCallback()
    {
        @Override
        public void onAdStart(String s)
        {
            // Releases the player from the previous start before building its replacement, so each
            // start leaves one player tied to placement s.
            releaseAdapter();
            adapter =
                    new VungleBannerPlayer(
                            new AdNetworkParams(
                                    reporter,
                                    createAdWrapper(adObject.get(), s, null),
                                    adObject.get(),
                                    eventDispatcher,
                                    listener,
                                    null,
                                    null,
                                    null,
                                    config
                            )
                    );
            // adObject.get() is read three times; all three must give the same banner.
            adapter.onAdLoaded(adObject.get());
            if (externalCallback != null)
            {
                externalCallback.onAdStart(s);
            }
        }

        // This three-argument form only forwards; the player learns of the close from the
        // one-argument onAdEnd.
        @Override
        public void onAdEnd(String s, boolean b, boolean b1)
        {
            if (externalCallback != null)
            {
                externalCallback.onAdEnd(s, b, b1);
            }
        }

        @Override
        public void onAdEnd(String s)
        {
            // adapter is still null if onAdStart never ran; in that case the end is only
            // forwarded.
            if (adapter != null)
            {
                adapter.onAdClosed();
            }
            if (externalCallback != null)
            {
                externalCallback.onAdEnd(s);
            }
        }

        @Override
        public void onAdClick(String s)
        {
            if (externalCallback != null)
            {
                externalCallback.onAdClick(s);
            }
        }

        @Override
        public void onAdRewarded(String s)
        {
            if (externalCallback != null)
            {
                externalCallback.onAdRewarded(s);
            }
        }

        @Override
        public void onAdLeftApplication(String s)
        {
            if (externalCallback != null)
            {
                externalCallback.onAdLeftApplication(s);
            }
        }

        @Override
        public void onAdViewed(String s)
        {
            if (externalCallback != null)
            {
                externalCallback.onAdViewed(s);
            }
        }

        // The creative id is neither stored nor forwarded.
        @Override
        public void creativeId(String creativeId)
        {
        }

        @Override
        public void onError(String s, VungleException e)
        {
            if (externalCallback != null)
            {
                externalCallback.onError(s, e);
            }
        }
    };

    public final PlayAdCallback externalCallback;

    /**
     * The listener in adParams must be a PlayAdCallback, or the cast throws ClassCastException. A
     * null listener passes and turns forwarding off.
     */
    public VungleBannerAdapter(@NonNull MediationParams adParams)
    {
        super(adParams);
        externalCallback = (PlayAdCallback) adParams.getAdListener();
        initAd();
    }

    @Override
    public void onReset()
    {

    }

    @Override
    public void clearData()
    {

    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void stopTracking()
    {
    }

    @Nullable
    @Override
    public Object getAdObject()
    {
        // Returns null when no adObject holder has been set.
        return adObject != null ? adObject.get() : null;
    }

    @Nullable
    @Override
    public Object getAdLoadListener()
    {
        return playAdCallback;
    }

    /**
     * The id argument is not used, and the format is always BANNER.
     */
    @NonNull
    public AdInfo createAdWrapper(VungleBanner ad, String customAdId, Object id)
    {
        // The banner's unit is the placement that started it.
        return new AdInfo(AdSdk.VUNGLE, ad, AdFormat.BANNER, customAdId);
    }
}
