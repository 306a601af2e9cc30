/*
 * Places a headline ad into a given RelativeLayout. bindTo looks up the ad for the placement id,
 * and loadAd checks that it is an infeed-type unit, renders it if needed and keeps its view.
 * bindTo then wraps that view in a new centered, full-width RelativeLayout and adds it to the
 * parent. The bound flag makes later bindTo calls do nothing once a view has been added.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.HeadlinePlacement;
import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.supers.InfeedAdInterface;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import radio.serbia.R;

public final class HeadlineAdContainer {
    public Placement placement;

    public Context context;
    public AdUnit adUnit;

    public View adView;
    public String placementId;
    /**
     * Set to true only after a view was actually added; it stays false when loading fails, so a
     * later bindTo call tries again.
     */
    public boolean bound;

    public HeadlineAdContainer(Context context, HeadlinePlacement headlinePlacement, String placementId) {
        this.context = context;
        this.placementId = placementId;

        this.placement = headlinePlacement;
        bound = false;
    }

    /**
     * A null unit is ignored, leaving adUnit and adView as they were. Render and view errors are
     * logged rather than thrown, so adUnit can be set while adView stays null or stale.
     */
    public final void loadAd(AdUnit AdUnit) throws DioSdkException {
        if (AdUnit != null) {
            if (!(AdUnit instanceof InfeedAdInterface)) {
                throw new DioSdkException("trying to load a non-infeed ad as infeed or headline");
            }


            this.adUnit = AdUnit;

            try {
                if (!this.adUnit.beenRendered) {
                    this.adUnit.render(context);
                }
                this.adView = ((InfeedAdInterface) this.adUnit).getView();
            } catch (DioSdkInternalException e) {
                Log.e("HeadlineContainer", e.getLocalizedMessage());
            } catch (AdViewException e) {
                Log.e("HeadlineContainer", "Cannot get ad view.");
                e.printStackTrace();
            }
        }
    }

    public final void bindTo(RelativeLayout parentLayout) {
        if (bound) {
            return;
        }
        try {
            loadAd(placement.getAdRequestById(placementId).adProvider.d);
        } catch (DioSdkException e) {
            Log.e("HeadlineAdContainer", e.getLocalizedMessage());
        }


        if (adUnit != null && adView != null) {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // An Android view can have only one parent, so the ad view is detached from any
            // earlier container before it is added here.
            final ViewGroup parent = (ViewGroup) adView.getParent();

            if (parent != null) {
                parent.removeView(adView);
            }
            final ViewGroup root = new RelativeLayout(context);
            root.setLayoutParams(lParams);

            root.setId(R.string.rootHeadlineContainer);

            root.addView(adView);
            parentLayout.addView(root);

            bound = true;
        }

    }

}
