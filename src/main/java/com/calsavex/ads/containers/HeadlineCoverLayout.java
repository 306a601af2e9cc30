package com.calsavex.ads.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import radio.serbia.R;

/**
 * The cover of a headline ad (layout headline_ad_layout): texts and a button above the ad in
 * headline mode, below it otherwise.
 */
public final class HeadlineCoverLayout extends ConstraintLayout {
    /**
     * The two buttons must be assigned before setHideButton is called; nothing here finds them.
     */
    public TextView infeedButton;
    public TextView headlineButton;
    public boolean headlineShown;
    public boolean mediaOverlay;
    public boolean headlineMode;
    public boolean allowSwipeOff;

    public HeadlineCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called after the children are inflated, because it looks up each text by id.
     * Headline and in-feed views always take opposite visibility.
     */
    public void setHeadlineMode(boolean headlineMode) {
        this.headlineMode = headlineMode;
        int headline = headlineMode ? View.VISIBLE : View.GONE;
        int infeed = headlineMode ? View.GONE : View.VISIBLE;
        findViewById(R.id.title_headline_text).setVisibility(headline);
        findViewById(R.id.advertiser_headline_text).setVisibility(headline);
        findViewById(R.id.button_headline_text).setVisibility(headline);
        findViewById(R.id.title_infeed_text).setVisibility(infeed);
        findViewById(R.id.button_infeed_text).setVisibility(infeed);
    }

    public void setAllowSwipeOff(boolean allowSwipeOff) {
        // This only stores the flag; nothing here reads it.
        this.allowSwipeOff = allowSwipeOff;
    }

    public void setHideButton(boolean hide) {
        // Passing false leaves both buttons as they are, so a hidden button is never shown again.
        if (hide) {
            infeedButton.setVisibility(View.GONE);
            headlineButton.setVisibility(View.GONE);
        }
    }
}
