/*
 * The base placement type, built by create from a config entry, which tracks only the latest
 * AdRequest. Subclasses read their own options from the config, which this class ignores.
 */
package com.calsavex.ads;

import com.calsavex.ads.ads.AdUnitTypeUtil;
import com.calsavex.ads.exceptions.DioSdkException;

import org.json.JSONObject;

/**
 * An ad slot of the host app, with its last ad request.
 */
public class Placement {
    public final String id;
    public AdRequest adRequest;

    public Placement(String id, JSONObject config) {
        this.id = id;
    }

    static Placement create(String id, JSONObject config) {
        // The type name goes through AdUnitTypeUtil.valueOf, and a missing type is passed as
        // "NOTYPE". Any result other than 4 or 6 gives a plain Placement.
        switch (AdUnitTypeUtil.valueOf(config.optString("type", "NOTYPE"))) {
            case 4:
                return new HeadlinePlacement(id, config);
            case 6:
                return new InterscrollerPlacement(id, config);
            default:
                return new Placement(id, config);
        }
    }

    /**
     * Starts a new request, which replaces the earlier one; its id is the placement id.
     */
    public AdRequest newAdRequest() {
        adRequest = new AdRequest(this);
        return adRequest;
    }

    public AdRequest getAdRequestById(String requestId) throws DioSdkException {
        // Passes only when the latest request has this id and its answer built an AdProvider. That
        // also holds while the unit's preload is still running or after it has failed.
        if (adRequest == null || !adRequest.id.equals(requestId) || adRequest.adProvider == null) {
            throw new DioSdkException("No ad loaded for request " + requestId + " of placement " + id);
        }
        return adRequest;
    }
}
