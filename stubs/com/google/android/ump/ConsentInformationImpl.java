// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served here): only the members this project calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * The consent status lives in the app's default preferences, beside the TCF strings, so it
 * survives a restart.
 */
final class ConsentInformationImpl implements ConsentInformation {
    private static final String KEY_STATUS = "ump_consent_status";
    private static ConsentInformationImpl instance;

    private final Context context;
    private boolean formAvailable;

    private ConsentInformationImpl(Context context) {
        this.context = context;
    }

    static synchronized ConsentInformationImpl get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConsentInformationImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized int getConsentStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    @Override
    public synchronized boolean isConsentFormAvailable() {
        return formAvailable;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        // The failure listener is never called here; the real UMP calls it when the update fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                // Whether consent is required comes from StandInConsentServer here, not from a
                // request to the UMP server.
                boolean inside = StandInConsentServer.isUserInsideEea();
                formAvailable = inside;
                int status = getConsentStatus();
                if (!inside) status = ConsentStatus.NOT_REQUIRED;
                else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
                setStatus(status);
            }
            success.onConsentInfoUpdateSuccess();
        });
    }

    synchronized void setObtained() {
        setStatus(ConsentStatus.OBTAINED);
    }

    private void setStatus(int status) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_STATUS, status).commit();
    }

    @Override
    public synchronized void reset() {
        formAvailable = false;
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_STATUS).commit();
    }
}
