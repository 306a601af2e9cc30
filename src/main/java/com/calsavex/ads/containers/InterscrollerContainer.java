/*
 * Shows an interscroller ad inside a RelativeLayout that sits in a RecyclerView. bindTo fetches
 * the ad for the placement id and, once the layout is attached (now, or later through
 * AttachStateListener), calls addScrollListener and then showAd. That order matters because
 * addScrollListener stores the enclosing RecyclerView, whose height showAd uses to size the ad.
 * The viewability field is shared with ViewabilityFlingListener, which writes it and reads it back
 * when capping flings.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.InterscrollerPlacement;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.InterScrollListener;

public final class InterscrollerContainer {
    public final InterscrollerPlacement placement;
    public final Context context;

    public RecyclerView recyclerView;
    public InterscrollerAdInterface adInterface;
    public View adView;
    public final String placementId;
    /**
     * Latest viewability value written by ViewabilityFlingListener; the fling cap only applies
     * while this is above zero.
     */
    public int viewability = 0;

     public InterscrollerContainer(@NonNull Context context, @NonNull InterscrollerPlacement placement, @NonNull String placementId) {
        this.context = context;
        this.placementId = placementId;

        this.placement = placement;
    }

    /**
     * Finds the parent RecyclerView of the ad and adds a scroll listener that can reveal the ad.
     */
    public final void addScrollListener(ViewGroup adParent) {
        // adParentClone tracks the direct child of the RecyclerView, because
        // getChildLayoutPosition needs the item view itself, not a nested descendant.
        ViewGroup recyclerViewCandidate = null, adParentClone = adParent;
        Integer position = null;
        boolean failed = false;

        try {
            // Climbing past the view root, whose parent is not a ViewGroup, throws
            // ClassCastException; the catch below turns that into a logged failure.
            recyclerViewCandidate = (ViewGroup) adParent.getParent();
            while (!(recyclerViewCandidate instanceof RecyclerView)) {
                if (recyclerViewCandidate != null) {
                    adParentClone = recyclerViewCandidate;
                    recyclerViewCandidate = (ViewGroup) recyclerViewCandidate.getParent();
                } else {
                    Log.i("InterscrollerContainer", "Cannot get ad position or parent RecyclerView, reveal option is not available for Interscroller ad.");
                    return;
                }
            }
            this.recyclerView = ((RecyclerView) recyclerViewCandidate);
            position = recyclerView.getChildLayoutPosition(adParentClone);
            if (position == RecyclerView.NO_POSITION) {
                failed = true;
                Log.i("InterscrollerContainer", "Cannot get ad position or parent RecyclerView, reveal option is not available for Interscroller ad.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            Log.i("InterscrollerContainer", "Cannot get ad position or parent RecyclerView, reveal option is not available for Interscroller ad.");
        }

        if (failed) {
            return;
        }

        // Reached only with a RecyclerView and a valid item position. adInterface must already be
        // set, which bindTo does before calling here.
        recyclerView.addOnScrollListener(new InterScrollListener(position, adInterface));
    }

    @SuppressWarnings({"ConstantConditions", "BooleanMethodIsAlwaysInverted"})
    public final void showAd(ViewGroup parentView) {
        DeviceDescriptor deviceDescriptor = Controller.getInstance().deviceDescriptor;

        // Without a stored RecyclerView, the device's pixel height is used instead, so the ad is
        // as tall as the screen.
        int height = recyclerView != null ?  recyclerView.getHeight() : deviceDescriptor.getPxHeight();

        ViewGroup.LayoutParams lp;

        try {
            // Rendering and resizing happen only once; an ad that was already rendered keeps the
            // height it was first given.
            if (!adInterface.hasBeenRendered()) {
                adInterface.render(context);
                adInterface.adjustLayoutSize(height);
            }
            adView = adInterface.getView();
        } catch (AdViewException e) {
            Log.e("InterscrollerContainer", "Failed to create Ad View");
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }

        // If getView throws, adView keeps any view from an earlier call, so this returns only when
        // no view was ever obtained.
        if (adView == null) return;

        int width = deviceDescriptor.getPxWidth();

        lp = new RelativeLayout.LayoutParams(width, height);

        adView.setLayoutParams(lp);

        final ViewGroup parent = (ViewGroup) adView.getParent();

        if (parent != null) {
            parent.removeView(adView);
        }

        if (parentView.getChildCount() > 0) {
            parentView.removeAllViews();
        }

        parentView.addView(adView, 0);

        if (recyclerView != null) {
            // Once the ad has been impressed, any fling listener installed by
            // ViewabilityFlingListener is cleared, which restores normal flings.
            if (((AdUnit) adInterface).impressed) {
                recyclerView.setOnFlingListener(null);
            } else {
                int maxAcceleration = adInterface.getMaxAcceleration();

                // A max acceleration of zero or less turns fling limiting off.
                if (maxAcceleration > 0) {
                    ViewabilityMeasurer measurer = adInterface.getViewablityMeasurer();
                    measurer.addOnViewabilityChangeListener(new ViewabilityFlingListener(this, recyclerView, maxAcceleration));
                }
            }
        }
    }

    public final void bindTo(RelativeLayout parentLayout) {
        try {
            // A lookup failure is logged and leaves adInterface unchanged, which may still hold an
            // earlier ad.
            adInterface = (InterscrollerAdInterface) placement.getAdRequestById(placementId).adProvider.d;
        } catch (DioSdkException e) {
            Log.i("com.calsavex.ads.ads", e.getLocalizedMessage());
        }

        // Attachment decides whether setup runs now or is deferred to AttachStateListener, because
        // addScrollListener walks the parent chain and that requires the layout to be placed in
        // the hierarchy.
        if (adInterface != null && adInterface.isReadyToPlay(context)) {
            if (ViewCompat.isAttachedToWindow(parentLayout)) {
                addScrollListener(parentLayout);
                showAd(parentLayout);
            } else {
                parentLayout.addOnAttachStateChangeListener(new AttachStateListener(this, parentLayout));
            }
        }
    }
}
