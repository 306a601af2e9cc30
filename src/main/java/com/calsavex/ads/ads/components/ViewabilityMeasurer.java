/*
 * Repeats measure on the main looper every 100 ms from track() until stopped is set. Each pass
 * computes the share of the view's area that is visible, and which edge is cut off. The result is
 * compared with the last reported value and sent to listeners only when the change is large
 * enough. Calling track twice runs two independent loops.
 */
package com.calsavex.ads.ads.components;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures every 100 ms which percent of a view is on screen, until stopped. A change is reported
 * when it differs from the last reported value by at least step percent, or reaches 0 or 100.
 */
public final class ViewabilityMeasurer {
    public final int step;
    public boolean stopped;
    /**
     * This is the last reported percentage, starting at 0, so a view that stays fully hidden never
     * triggers a report.
     */
    public int viewablePercent;
    public final List<OnViewabilityChangeListener> listeners = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ViewabilityMeasurer(int step) {
        this.step = step;
    }

    public void addOnViewabilityChangeListener(OnViewabilityChangeListener listener) {
        listeners.add(listener);
    }

    public void track(final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Setting stopped ends the loop at its next tick. Clearing it again does not
                // restart it without another track().
                if (stopped) {
                    return;
                }
                measure(view);
                handler.postDelayed(this, 100);
            }
        });
    }

    public void measure(View view) {
        int percent = 0;
        POSISTION position = POSISTION.CENTER;
        Rect visible = new Rect();
        if (isVisible(view) && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(visible)) {
            // Long arithmetic avoids int overflow on large views. For example, a visible 1080×300
            // of a 1080×600 view gives 100×324000/648000 = 50.
            percent = (int) (100L * visible.width() * visible.height() / ((long) view.getWidth() * view.getHeight()));
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // A visible top below the view's screen top means the top is cut off, so the bottom
            // part is in sight, and the reverse gives TOP.
            if (visible.top > location[1]) {
                position = POSISTION.BOTTOM;
            } else if (visible.bottom < location[1] + view.getHeight()) {
                position = POSISTION.TOP;
            }
        }
        // With step 10 and a last value of 45, a new 52 differs by 7 and is dropped, while 56 is
        // reported. Reaching exactly 0 or 100 is always reported.
        if (percent != viewablePercent
                && (Math.abs(percent - viewablePercent) >= step || percent == 0 || percent == 100)) {
            viewablePercent = percent;
            for (OnViewabilityChangeListener listener : new ArrayList<>(listeners)) {
                listener.onViabilityChange(percent, position);
            }
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * Which part of the view is in sight: its top, its bottom, or the whole of it.
     */
    public enum POSISTION {
        TOP, BOTTOM, CENTER
    }

    public abstract static class OnViewabilityChangeListener {
        public abstract void onViabilityChange(int percent, POSISTION position);
    }
}
