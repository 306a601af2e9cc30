// Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework, not served here): only the members this project calls.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
