/*
 * Listens to a RecyclerView's scrolling and, on each scroll step, moves the ad's view by the
 * negative top of the list item at one fixed adapter position, but only while the ad is in reveal
 * mode.
 */
package com.calsavex.ads.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

/**
 * Reveal on scroll: while the ad's item is on screen, the ad view is shifted against the item's
 * movement so that it stays fixed to the list and shows through its slot.
 */
public final class InterScrollListener extends RecyclerView.OnScrollListener {
    public final Integer position;
    public final InterscrollerAdInterface ad;

    public InterScrollListener(Integer position, InterscrollerAdInterface ad) {
        this.position = position;
        this.ad = ad;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!ad.isReveal() || recyclerView.getLayoutManager() == null) {
            return;
        }
        // findViewByPosition answers null when the item is off screen or not laid out, so no shift
        // happens then.
        View item = recyclerView.getLayoutManager().findViewByPosition(position);
        if (item == null) {
            return;
        }
        try {
            // An item whose top is at 300 px gives a translationY of -300; at 120 px it gives
            // -120.
            ad.getView().setTranslationY(-item.getTop());
        } catch (Exception e) {
            // no view yet: nothing to move
        }
    }
}
