/*
 * Keeps the display metrics from the context's resources, taken at construction, and answers the
 * screen's width and height in pixels from them.
 */
package com.calsavex.ads.device;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size of the device, in pixels.
 */
public final class DeviceDescriptor {
    public final DisplayMetrics metrics;

    public DeviceDescriptor(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getPxWidth() {
        return metrics.widthPixels;
    }

    public int getPxHeight() {
        return metrics.heightPixels;
    }
}
