/*
 * Runs the interscroller container's setup once its layout is attached to a window, for layouts
 * that were not yet attached when the container was bound.
 */
package com.calsavex.ads.containers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final InterscrollerContainer container;
    public final ViewGroup layout;

    public AttachStateListener(InterscrollerContainer container, RelativeLayout layout) {
        this.container = container;
        this.layout = layout;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        container.addScrollListener(layout);
        container.showAd(layout);
        // Removes itself so that a later re-attach does not add a second scroll listener or show
        // the ad again.
        layout.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
