// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served here): only the members this project calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in of the consent server and of the user in front of the form. The user is outside the
 * EEA (consent NOT_REQUIRED) unless setUserInsideEea(true); an open form waits for answer().
 */
public final class StandInConsentServer {
    private static boolean userInsideEea;
    private static ConsentForm.OnConsentFormDismissedListener openForm;
    private static Context openFormContext;

    private StandInConsentServer() {
    }

    public static synchronized void setUserInsideEea(boolean inside) {
        userInsideEea = inside;
    }

    static synchronized boolean isUserInsideEea() {
        return userInsideEea;
    }

    static synchronized void openForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        openForm = listener;
        openFormContext = activity.getApplicationContext();
    }

    /** True while a consent form is on screen. */
    public static synchronized boolean isFormOpen() {
        return openForm != null;
    }

    /**
     * The user answers the open form: the TCF strings are stored where the IAB specification puts
     * them and the form closes.
     */
    public static void answer(String tcString, String additionalConsent) {
        ConsentForm.OnConsentFormDismissedListener listener;
        Context context;
        synchronized (StandInConsentServer.class) {
            listener = openForm;
            context = openFormContext;
            openForm = null;
            openFormContext = null;
        }
        if (listener == null) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_TCString", tcString)
                .putString("IABTCF_AddtlConsent", additionalConsent)
                .putInt("IABTCF_gdprApplies", 1)
                .commit();
        ConsentInformationImpl.get(context).setObtained();
        listener.onConsentFormDismissed(null);
    }
}
