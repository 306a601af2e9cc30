// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework, not served here): only the members this project calls.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

/**
 * No cast device can be discovered here, so a set-up button is shown and finds no route.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * Only makes the button visible; the framework also gives it a route selector.
     */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setVisibility(View.VISIBLE);
    }
}
