/*
 * Passes block callbacks from the blocking engine to an AdNetworkBase. When an ad is blocked, it
 * publishes ON_AD_BLOCKED on the network's bus and reports the block with the network's ad,
 * format, creative id and unit id. When an ad is ready, it schedules a domain check through the
 * TaskExecutor and publishes the extracted ad type.
 */
package p.haeg.adcore;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class AdBlockListener implements AdBlockCallback {
    public final AdNetworkBase adNetwork;

    public AdBlockListener(AdNetworkBase adNetwork) {
        this.adNetwork = adNetwork;
    }

    void sendAdInfo() {
        // Pulls URL matches out of the ad tag and hands that set to the network's domain check.
        Set<String> strings = WebViewUtils.extractMatches(adNetwork.ad.getAdTag(), ClassUtils.urlPattern);
        adNetwork.isDomainBlocked(strings);
    }

    @Override
    public void onAdBlocked(
            @NonNull WeakReference<WebView> wvRef,
            @NonNull Set<AdBlockReason> reasons
    ) {
        adNetwork.init();
        adNetwork.getEventBus().publish(AdEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[0]));
        // An empty set is passed as reportReasons, so only the blocking reasons go out.
        reportAdBlock(wvRef, reasons, new HashSet<>());
    }

    @Override
    public void reportAdBlock(
            @NonNull WeakReference<WebView> wvRef,
            @NonNull Set<AdBlockReason> reasons,
            @NonNull Set<AdBlockReason> reportReasons
    ) {
        // wvRef.get() is null if the WebView has been collected, and getCreativeId then receives
        // null, as it also does from onDurationExceeded.
        adNetwork.getAdNetworkParams().getEventsBridge().sendAdBlock(adNetwork.getAdNetworkParams().getMediatorExtraData().getAd(), adNetwork.adFormat, adNetwork.ad.getAdNetwork(), adNetwork.ad.getCreativeId(wvRef.get()), adNetwork.ad.getAdUnitId(), adNetwork.getAdNetworkParams().getAhListener(), adNetwork.getAdNetworkParams().getAdEventsHolder(), reasons, reportReasons);
    }

    @Override
    public void onAdReady() {
        // sendAdInfo is queued on the TaskExecutor, while the ad type is published at once on the
        // calling thread.
        TaskExecutor.getInstance().execute(new TaskRunnable(this::sendAdInfo));
        adNetwork.getEventBus().publish(AdEvent.ON_AD_TYPE_EXTRACTED, adNetwork.ad.getAdType());

    }
}
