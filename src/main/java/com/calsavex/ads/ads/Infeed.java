/*
 * Groups the in-feed ad kinds. Its only kind, InfeedHtml, shows an HTML ad whose view is the
 * container layout. Its impression fires from the container's open listener, and a fallback
 * becomes onNoFill for every preload listener.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.view.View;

import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.exceptions.AdViewException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class Infeed {
    /**
     * An in-feed HTML ad: its view is the laid-out container, and its impression counts when the
     * container is first attached.
     */
    public static class InfeedHtml extends HtmlAd implements InfeedAdInterface {
        public InfeedHtml(String placementId, JSONObject data, JSONObject response) {
            super(placementId, data, response);
        }

        @Override
        public void render(Context context) {
            // Replaces the SDK context with the caller's, held weakly like the default.
            this.context = new WeakReference<>(context);
            renderComponents();
            beenRendered = true;
            // Set after renderComponents, so the container must exist by then. The root fires
            // onOpen on every attach, and the impressed check lets only the first attach send the
            // beacon, so scrolling away and back in a list does not count twice.
            container.onOpenListener = new Container.OnOpenListener() {
                @Override
                public void onOpen() {
                    if (!impressed) {
                        markImpressed();
                    }
                }
            };
        }

        @Override
        public void scaleWebView() {
        }

        @Override
        public View getView() throws AdViewException {
            // Before render there is no layout, so asking for the view throws AdViewException.
            if (container == null || container.containerLayout == null) {
                throw new AdViewException();
            }
            return container.containerLayout;
        }

        @Override
        public void setupContainerFeatures() {
        }

        @Override
        public void useCustomClose() {
        }

        @Override
        public void fallback() {
            setFallbackTriggered();
            callMetricTracking("fallback");
            for (OnPreloadListener listener : preloadListeners) {
                listener.onNoFill();
            }
        }
    }
}
