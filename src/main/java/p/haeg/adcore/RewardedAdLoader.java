/*
 * Holds a MAX rewarded ad together with the state its RewardedAdListener needs: the publisher
 * listener, the internal listener, the rewardShown flag and the click time. rewardShown is cleared
 * on reset and on destroy, so each load can report one display. resolveSdkAd maps the network that
 * served the ad to the network's own ad object via ReflectionUtils, falling back to the given
 * object.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardedAdLoader extends AdAdapterBase<MaxRewardedAd> {

    public final MaxRewardedAdListener listener;

    public final MaxRewardedAdListener internalListener;
    /**
     * Shared with RewardedAdListener, which sets it on the first display of a load.
     */
    public AtomicBoolean rewardShown = new AtomicBoolean(false);
    /**
     * Time in ms of the last accepted click, read by RewardedAdListener.onAdClicked.
     */
    public long lastEventTime;

    public RewardedAdLoader(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // internalListener is created before listener is assigned; it reads the loader's fields
        // only when a callback fires.
        internalListener = new RewardedAdListener(this);
        listener = (MaxRewardedAdListener) mediationParams.getAdListener();
        initAd();
        // Set after initAd, so clicks in the first 200 ms after construction are dropped.
        lastEventTime = System.currentTimeMillis();
    }

    @Override
    @Nullable
    public Object getAdLoadListener() {
        return internalListener;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObject != null ? adObject.get() : null;
    }

    @Override
    public void onReset() {
        rewardShown.set(false);
    }


    @Override
    public void destroy() {
        super.destroy();
        rewardShown.set(false);
    }

    @NonNull
    public AdInfo createAdData(@NonNull MaxRewardedAd ad, String key, Object user_info) {
        return new AdInfo(AdSdk.MAX, ad, AdFormat.REWARDED, ad.getAdUnitId());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void clearData() {
    }


    /**
     * Returns maxAdInFocus whenever no network object is found: for any other network, when the
     * Mintegral handler class is absent, or when the lookup returns null.
     */
    public final Object resolveSdkAd(AdSdk sdkName, Object maxAdInFocus) {
        switch (sdkName) {
            case MINTEGRAL: {
                // The Mintegral config is fetched before the class check.
                MintegralConfig configHolder = (MintegralConfig) AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.MINTEGRAL, AdFormat.REWARDED);
                if (ClassUtils.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
                    // Mintegral searches the loader's own MaxRewardedAd, while AdMob and GAM
                    // search the passed object.
                    Object sdkObject = ReflectionUtils.find(ReflectionId.MINTEGRAL_MAX_REWARDED_OBJECT, MBBidRewardVideoHandler.class, adObject.get(), configHolder.getGenericConfig().getMd());
                    return sdkObject != null ? sdkObject : maxAdInFocus;
                }
                break;
            }
            case ADMOB: {
                Object sdkObject = ReflectionUtils.find(ReflectionId.ADMOB_REWARDED_OBJECT, RewardedAd.class, maxAdInFocus, ((AdFormatConfig)AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.ADMOB, AdFormat.REWARDED)).getGenericConfig().getMd());
                return sdkObject != null ? sdkObject : maxAdInFocus;
            }
            case GAM: {
                Object sdkObject = ReflectionUtils.find(ReflectionId.GAM_REWARDED_OBJECT, RewardedAd.class, maxAdInFocus, ((AdFormatConfig)AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.REWARDED)).getGenericConfig().getMd());
                return sdkObject != null ? sdkObject : maxAdInFocus;
            }
        }
        return maxAdInFocus;
    }

}
