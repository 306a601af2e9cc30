// Stand-in for the ironSource mediation SDK's public entry (com.ironsource.sdk:mediationsdk, not served here): only the members this project calls.
package com.ironsource.mediationsdk;

import android.app.Activity;

public abstract class IronSource {
    private static Boolean consent;
    private static Activity resumedActivity;

    public static synchronized void setConsent(boolean given) { consent = given; }

    public static synchronized Boolean getConsent() { return consent; }

    public static synchronized void onResume(Activity activity) { resumedActivity = activity; }

    public static synchronized void onPause(Activity activity) {
        if (resumedActivity == activity) resumedActivity = null;
    }

    public static synchronized Activity getResumedActivity() { return resumedActivity; }
}
