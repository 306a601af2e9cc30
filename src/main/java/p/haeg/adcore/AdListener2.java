/*
 * Relays the banner view's callbacks to GamBannerPlayer. Click, failure and impression go straight
 * to the publisher listener in player.adListener, which is null-checked each time because none may
 * have been captured. Open and close handling is passed to ClassUtils.postToMainThread. A load
 * instead releases the current adapter and hands over to player.onLoadAdResult.
 */
package p.haeg.adcore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdListener2 extends AdListener {
    private final GamBannerPlayer player;
    public AdListener2(GamBannerPlayer player) {
        super();
        this.player = player;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        if (player.adListener != null) {
            player.adListener.onAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        ClassUtils.postToMainThread(this::dispatchClosed);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        if (player.adListener != null) {
            player.adListener.onAdFailedToLoad(adError);
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        if (player.adListener != null) {
            player.adListener.onAdImpression();
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Nothing is forwarded here. The publisher's onAdLoaded is reached through onLoadAdResult:
        // at once when the view is gone, otherwise through postOnMainThread and notifyLoaded.
        player.releaseAdapter();
        player.onLoadAdResult(null);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        ClassUtils.postToMainThread(() -> {
            // The adapter is told of the display, with the ad view, before the publisher's
            // onAdOpened runs.
            if (player.adapter != null) {
                player.adapter.onAdDisplayed(player.adObject.get());
            }
            if (player.adListener != null) {
                player.adListener.onAdOpened();
            }

        });
    }

    private void dispatchClosed() {
        player.releaseAdapter();
        if (player.adapter != null) {
            player.adapter.onStop();
        }
        if (player.adListener != null) {
            player.adListener.onAdClosed();
        }
    }

}
