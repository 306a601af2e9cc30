/*
 * Sends one ad request for its placement through Controller.http. On a usable answer it builds the
 * AdProvider and starts the unit's preload.
 */
package com.calsavex.ads;

import android.util.Log;

import com.calsavex.ads.ads.AdUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the ad server for a placement. The answer's ad unit is built, held by
 * adProvider and preloaded.
 */
public final class AdRequest {
    public final String id;
    public final Placement placement;
    public AdProvider adProvider;

    AdRequest(Placement placement) {
        this.placement = placement;
        // The request id is the placement id, so a newer request for the same placement carries
        // the same id.
        this.id = placement.id;
    }

    /**
     * POSTs the placement id and the consent snapshot to the server's /srv. The listener hears
     * onNoFill when no ad comes back, else the preload's outcome.
     */
    public void requestAd(final AdUnit.OnPreloadListener listener) {
        final Controller controller = Controller.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("placementId", placement.id);
            // A failure to build the body is only logged, and the request still goes out with
            // whatever fields were put in.
            body.put("consent", controller.consentManager.cmpData);
        } catch (JSONException e) {
            Log.e("AdRequest", e.toString());
        }
        controller.http(controller.serverUrl + "/srv", body.toString(), new Controller.HttpListener() {
            @Override
            public void onResponse(int code, String text) {
                try {
                    // A code other than 200, including -1 for a failed connection, or an empty
                    // body is turned into an exception. These cases then take the same no-fill
                    // path as unreadable JSON or a failing AdProvider.
                    if (code != 200 || text.isEmpty()) {
                        throw new JSONException("no ad, HTTP " + code);
                    }
                    adProvider = new AdProvider(placement, new JSONObject(text));
                } catch (Exception e) {
                    Log.i("AdRequest", "No fill for " + placement.id + ": " + e.getMessage());
                    listener.onNoFill();
                    return;
                }
                // The listener is added before preload starts, so it is already registered when
                // the unit broadcasts success or error.
                adProvider.d.preloadListeners.add(listener);
                adProvider.d.preload();
            }
        });
    }
}
