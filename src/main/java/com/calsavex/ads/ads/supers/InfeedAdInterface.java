/*
 * Contract for in-feed ads: getView returns the ad's View or throws AdViewException.
 */
package com.calsavex.ads.ads.supers;

import android.view.View;

import com.calsavex.ads.exceptions.AdViewException;

public interface InfeedAdInterface {
    public View getView() throws AdViewException;
}
