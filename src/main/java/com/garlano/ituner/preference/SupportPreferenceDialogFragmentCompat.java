/*
 * Adds two buttons to the web-view preference dialog: cancel, and one that opens an email to the
 * support address. The email's subject is the app name plus " Help", and its body is prefilled
 * with the app name, version name, device manufacturer and model, and Android release. A mailto:
 * selector limits the apps offered to email clients, while the extras of the send intent carry the
 * address, subject and text.
 */
package com.garlano.ituner.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.garlano.ituner.MyApplication;
import com.garlano.itunerlib.R;

import java.util.Locale;

public class SupportPreferenceDialogFragmentCompat extends WebViewPreferenceDialogFragmentCompat {

    /**
     * Placeholders in order: app name, version name, device, Android release; the two trailing
     * newlines leave a blank line before the user's own text.
     */
    private static final String MESSAGE = "Application: %s\nVersion: %s\nDevice: %s\nAndroid version: %s\n\n";

    public final static String COUNTRY_RADIO_EMAIL = "support@mail.example";

    public SupportPreferenceDialogFragmentCompat() {
    }

    /**
     * The key goes into the arguments so the base class can find the preference, also after the
     * fragment is recreated.
     */
    public static SupportPreferenceDialogFragmentCompat newInstance(String key) {
        final SupportPreferenceDialogFragmentCompat
                fragment = new SupportPreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override public void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
        // The base builder setup runs first; the buttons are added on top of it.
        super.onPrepareDialogBuilder(builder);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.TRANS_SUPPORT_POSITIVE, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appName = getString(R.string.app_name);
                String subject = getString(R.string.app_name) + " Help";
                // Locale.US keeps the formatting the same whatever the device language.
                String message = String.format(Locale.US, MESSAGE, appName, MyApplication.getInstance().getVersionName(), Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {COUNTRY_RADIO_EMAIL});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                // The ACTION_SENDTO selector with a bare mailto: URI decides which apps may handle
                // the intent, while the app that is picked receives the ACTION_SEND intent with
                // its extras.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));

                emailIntent.setSelector(selectorIntent);
               // The chooser uses the subject as its title.
               startActivity(Intent.createChooser(emailIntent, subject));
            }
        });
    }
}
