/*
 * Wraps a Fyber banner for the ad-tracking layer. It holds the ad object only weakly, together
 * with its AdInfo and an AdController2 set up for banner format with the Fyber banner reflection
 * ids. Most getters delegate either to the controller (ad id, spot id, creative id, ad spot) or to
 * adData (unit and placement ids, analytics, mediation SDK). The placement passed to the
 * controller is read from adData under a key chosen by the mediation SDK. destroy removes the view
 * listener, then clears the reference, the controller and the data, in that order.
 */
package p.haeg.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

public class FyberBannerWrapper2 extends AdPlayerBase {

    public final WeakReference<Object> adReference;
    public final AdInfo adData;
    public final AdController2 adController;

    public FyberBannerWrapper2(Object object, AdInfo adData, AdNetworkParams context) {
        adReference = new WeakReference<>(object);
        this.adData = adData;
        adController = new AdController2(context,
                adData.getMediationSdk(),
                AdFormat.BANNER,
                adData.getParam(getPlacementKey(adData.getMediationSdk())),
                new FyberReflectionIds(
                        ReflectionId.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        ReflectionId.FYBER_BANNER_CID,
                        ReflectionId.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_BANNER_INNER_ACTIVE_AD_SPOT,
                        ReflectionId.FYBER_BANNER_VAST_TAG,
                        ReflectionId.FYBER_BANNER_VAST_ESCAPED_TAG,
                        ReflectionId.FYBER_BANNER_HTML_VIEW_TAG
                )
        );
    }


    @Nullable
    @Override
    public MetaDataExtractor2 getMetaDataExtractor() {
        return adController;
    }

    public void destroy() {
        // The hierarchy listener is removed only when the held object is a ViewGroup. The
        // reference is cleared afterwards, so getAdView returns null from then on.
        if (adReference.get() != null && adReference.get() instanceof ViewGroup) {
            ((ViewGroup) adReference.get()).setOnHierarchyChangeListener(null);
        }
        adReference.clear();
        adController.destroy();
        adData.clear();
    }


    /**
     * All teardown happens in destroy; release does nothing here.
     */
    @Override
    public void release() {
    }

    @Override
    public void refresh() {
        adController.resume();
    }

    @Override
    @Nullable
    public String getAdId() {
        return adController.getAdId();
    }

    @Nullable
    public String getAdSpotId() {
        return adController.getAdSpotId();
    }

    @Override
    @NonNull
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    @Nullable
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Returns null once the reference is cleared or collected, or when the ad object is not a
        // ViewGroup.
        return adReference.get() instanceof ViewGroup ? (ViewGroup) adReference.get() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @NonNull
    @Override
    public AdAnalytics getAnalytics() {
        return adData.getAnalytics(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getMediationSdk();
    }

    @Nullable
    public InneractiveAdSpot getInneractiveAdSpot() {
        return adController.getInneractiveAdSpot();
    }

    @Override
    public void onAdLoaded(@Nullable Object object) {
        // A fresh weak reference is created, so the controller does not keep the loaded object
        // alive.
        adController.onAdLoaded(new WeakReference<>(object));
    }

    /**
     * Example: MAX mediation reads "placement_id", while null or any other SDK reads "spotId".
     */
    public final String getPlacementKey(AdSdk sdk){
        if (sdk == null) {
            return "spotId";
        }
        switch (sdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

    @Override
    @Nullable
    public String getCreativeId(@Nullable Object wrapper) {
        // The creative id always comes from the controller, whatever wrapper is passed.
        return adController.getCreativeId();
    }

    @Override
    public void onActivityAttached(Activity activity) {}

}
