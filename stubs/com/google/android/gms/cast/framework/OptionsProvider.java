// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework, not served here): only the members this project calls.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
