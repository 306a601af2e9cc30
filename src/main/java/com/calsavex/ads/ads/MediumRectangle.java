/*
 * A medium-rectangle ad built on the in-feed HTML ad that delays each screen capture, makes web
 * view scaling a no-op and exposes its container layout as the view.
 */
package com.calsavex.ads.ads;

import android.os.Handler;
import android.view.View;

import org.json.JSONObject;

public final class MediumRectangle extends Infeed.InfeedHtml {

    public MediumRectangle(String adUnitId, JSONObject winObj, JSONObject raw) {
        super(adUnitId, winObj, raw);
    }

    @Override
    public final void getScreenScreenCapture(final ScreenCaptureListener listener) {
        // The capture waits 2000 ms on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MediumRectangle.super.getScreenScreenCapture(listener);
            }
        }, 2000);
    }

    @Override
    public final void scaleWebView() {

    }

    @Override
    public final View getView() {
        return this.container.containerLayout;
    }
}
