/*
 * Configures a cast route button: when the chromecast_app_id string resource is blank, a warning
 * is logged and the button is hidden; otherwise the Cast framework's CastButtonFactory sets the
 * button up.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import android.util.Log
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.garlano.coreprovider.R
import com.google.android.gms.cast.framework.CastButtonFactory

object GoogleCastMediaButton {
    fun setup(applicationContext: Context, mediaButton: MediaRouteButton) {
        val receiverAppId = applicationContext
            .getString(R.string.chromecast_app_id)

        if (receiverAppId.isBlank()) {
            Log.w("GoogleCast", "Receiver application ID is not defined - hiding cast button")
            // INVISIBLE rather than GONE, so the button still keeps its space in the layout.
            mediaButton.visibility = View.INVISIBLE
        } else {
            CastButtonFactory.setUpMediaRouteButton(applicationContext, mediaButton)
        }
    }
}
