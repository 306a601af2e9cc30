/*
 * Supplies the Cast framework with options whose receiver application ID is read from a string
 * resource, and registers no extra session providers.
 */
package com.garlano.coreprovider.cast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.coreprovider.R;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

import timber.log.Timber;

public class GoogleCastOptionsProvider implements OptionsProvider {

    @NonNull
    @Override
    public CastOptions getCastOptions(Context context) {
        final String receiverAppId = context.getString(R.string.chromecast_app_id);

        // An empty ID is only logged as a warning; the options are still built and returned with
        // the empty value.
        if (receiverAppId.isEmpty()) {
            final String message = "Receiver application ID is not defined - casting will not work";
            Timber.w(message);
        }

        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverAppId)
                .build();
    }

    @Nullable
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(@NonNull Context context) {
        // Returning null registers no additional session providers.
        return null;
    }
}
