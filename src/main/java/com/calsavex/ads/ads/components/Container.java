/*
 * Wraps an HTML ad's content in a new RelativeLayout root and reports each attach of that root
 * through onOpenListener. contentLayout must be set before applyLayout, which points
 * containerLayout and contentView at the new root and the content.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Holds an HTML ad's content layout inside a root RelativeLayout, which is the ad's view.
 */
public final class Container {
    public final Context context;
    public FrameLayout contentLayout;
    public RelativeLayout rootView;
    public ViewGroup containerLayout;
    public View contentView;
    public CountDownTimer countDownTimer;
    public final CloseButtonView closeButtonView = new CloseButtonView();
    public OnOpenListener onOpenListener;

    public Container(Context context) {
        this.context = context;
    }

    /**
     * Puts the content layout into a new root view, keeping its size. Each attach of the root
     * view is reported to onOpenListener.
     */
    public void applyLayout() {
        rootView = new RelativeLayout(context);
        containerLayout = rootView;
        contentView = contentLayout;
        // After this the content always has an id, whether or not it came with one.
        if (contentLayout.getId() == View.NO_ID) {
            contentLayout.setId(View.generateViewId());
        }
        // addView throws IllegalStateException for a view that already has a parent, so the
        // content is taken out of its old parent first.
        if (contentLayout.getParent() != null) {
            ((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
        }
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        // The old params may belong to another ViewGroup's class, so only width and height are
        // copied; with no params at all, the content matches the parent.
        rootView.addView(contentLayout, lp == null
                ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new RelativeLayout.LayoutParams(lp.width, lp.height));
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Read at attach time rather than in applyLayout, so the listener can be set
                // afterwards, as InfeedHtml.render does.
                if (onOpenListener != null) {
                    onOpenListener.onOpen();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public int getDpFromPx(int px) {
        // The inverse of AdUnit.getPxToDp, rounded: 787 px at density 2.625 gives 299.8, which
        // rounds to 300.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public interface OnOpenListener {
        void onOpen();
    }

    /**
     * The close button of a full-screen ad; inline ads have none.
     */
    public static final class CloseButtonView {
        public View closeButton;
        public Runnable closeRunnable;
    }
}
