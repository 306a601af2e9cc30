/*
 * Contract for interscroller ads: readiness and render checks, rendering with a Context, the ad
 * View and its header layout, a viewability measurer, a reveal flag, a maximum acceleration value
 * and resizing the layout by a distance.
 */
package com.calsavex.ads.ads.supers;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

public interface InterscrollerAdInterface {

    public int getMaxAcceleration();

    /**
     * <p>
     * Check if the ad is ready to be presented.
     */
    public boolean isReadyToPlay(Context context);

    public boolean isReveal();
    public ViewabilityMeasurer getViewablityMeasurer();

    public boolean hasBeenRendered();

    public void render(Context context) throws DioSdkInternalException;
    public View getView() throws AdViewException;
    public RelativeLayout getHeaderLayout();
    public void adjustLayoutSize(int distance);
}
